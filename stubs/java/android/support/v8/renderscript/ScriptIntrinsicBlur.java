// Stands in for android.support.v8.renderscript.ScriptIntrinsicBlur (support library renderscript),
// as called by constants/Blurring_view: a Gaussian blur of the given radius over ARGB pixels,
// computed in Java as a horizontal pass and then a vertical pass, clamping at the edges.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    private float radius = 5;
    private Allocation input;

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    /** Radii above 0 and up to 25 are accepted. */
    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) {
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /** Writes the blurred input into output, which has the input's type. */
    public void forEach(Allocation output) {
        int width = input.type.width;
        int height = input.type.height;
        int reach = (int) Math.ceil(radius);
        // Weights of a Gaussian whose sigma is a third of the radius, summing to 1.
        float[] weights = new float[2 * reach + 1];
        float sigma = radius / 3;
        float sum = 0;
        for (int i = -reach; i <= reach; i++) {
            weights[i + reach] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += weights[i + reach];
        }
        for (int i = 0; i < weights.length; i++) {
            weights[i] /= sum;
        }
        int[] across = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                across[y * width + x] = blend(input.pixels, weights, y * width, 1, x, width);
            }
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                output.pixels[y * width + x] = blend(across, weights, x, width, y, height);
            }
        }
    }

    /**
     * The weighted sum, channel by channel, of the pixels around position at in the line of
     * length pixels that starts at start and steps by step.
     */
    private static int blend(int[] pixels, float[] weights, int start, int step, int at, int length) {
        int reach = weights.length / 2;
        float a = 0, r = 0, g = 0, b = 0;
        for (int i = -reach; i <= reach; i++) {
            int pixel = pixels[start + step * Math.min(length - 1, Math.max(0, at + i))];
            float weight = weights[i + reach];
            a += weight * (pixel >>> 24);
            r += weight * ((pixel >> 16) & 0xFF);
            g += weight * ((pixel >> 8) & 0xFF);
            b += weight * (pixel & 0xFF);
        }
        return Math.round(a) << 24 | Math.round(r) << 16 | Math.round(g) << 8 | Math.round(b);
    }
}
