// Stands in for android.support.v8.renderscript.Element (support library renderscript), as called
// by constants/Blurring_view. Only U8_4 is called: one ARGB pixel of four 8-bit channels.
package android.support.v8.renderscript;

public class Element {
    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
