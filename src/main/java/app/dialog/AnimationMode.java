/*
 * Integer codes the dialog builders compare against: direction sets dot order, mode sets who
 * drives progress.
 */
package app.dialog;

public final class AnimationMode {
    /**
     * Direction constants
     */
    public static final int DIRECTION_FORWARD = 100;
    public static final int DIRECTION_REVERSE = 101;

    /**
     * Mode constants
     */
    public static final int MODE_AUTO = 200;
    public static final int MODE_MANUAL = 201;
}
