// Stands in for android.support.v8.renderscript.Allocation (support library renderscript), as
// called by constants/Blurring_view: a bitmap-sized array of ARGB pixels.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {
    public enum MipmapControl {MIPMAP_NONE}

    final Type type;
    final int[] pixels;

    private Allocation(Type type) {
        this.type = type;
        pixels = new int[type.width * type.height];
    }

    /** An allocation the size of the bitmap, holding a copy of its pixels. */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap, MipmapControl mips, int usage) {
        Allocation allocation = new Allocation(new Type(bitmap.getWidth(), bitmap.getHeight()));
        allocation.copyFrom(bitmap);
        return allocation;
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return type;
    }

    public void copyFrom(Bitmap bitmap) {
        bitmap.getPixels(pixels, 0, type.width, 0, 0, type.width, type.height);
    }

    public void copyTo(Bitmap bitmap) {
        bitmap.setPixels(pixels, 0, type.width, 0, 0, type.width, type.height);
    }

    /** Nothing to release: the pixels are a plain Java array. */
    public void destroy() {
    }
}
