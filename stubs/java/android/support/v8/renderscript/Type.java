// Stands in for android.support.v8.renderscript.Type (support library renderscript), as called by
// constants/Blurring_view: the size of a two-dimensional allocation of pixels.
package android.support.v8.renderscript;

public class Type {
    final int width;
    final int height;

    Type(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
