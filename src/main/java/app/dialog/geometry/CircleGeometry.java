package app.dialog.geometry;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Precomputes sine and cosine for equal angular steps and derives ring point pairs and color ramps
 * from them.
 */
public class CircleGeometry {
    /**
     * Cached trigonometric values for a discrete angular step.
     */
    private double[] cosTable;
    private double[] sinTable;

    /**
     * Precomputes trigonometric values for the provided number of divisions.
     */
    public CircleGeometry(int precision) {
        // precision must not be negative. A precision of 0 leaves both tables empty.
        cosTable = new double[precision];
        sinTable = new double[precision];

        // For example, a precision of 4 gives a step of π/2, that is angles of 0°, 90°, 180° and
        // 270°.
        double step = (2 * Math.PI) / precision; // Angular interval
        for (int i = 0; i < precision; i++) {
            double angle = i * step;
            cosTable[i] = Math.cos(angle);
            sinTable[i] = Math.sin(angle);
        }
    }

    /**
     * Builds, for each angular step, the pair of points lying on two concentric circles.
     */
    public List<ArcBounds> buildArcBounds(int viewSize,
                                          int outerOffset,
                                          int innerDiameter,
                                          int precision,
                                          int height) {

        // precision must not exceed the value passed to the constructor, or the table lookups go
        // out of bounds.
        List<ArcBounds> bounds = new ArrayList<>(precision);

        double centerX = viewSize / 2d;
        double centerY = height / 2d;

        // For example, a viewSize of 200 and an outerOffset of 20 give a radius of 90. The second
        // radius is half of innerDiameter.
        double outerRadius = (viewSize - outerOffset) / 2d;
        double innerRadius = innerDiameter / 2d;

        for (int i = 0; i < precision; i++) {
            double outerX = cosTable[i] * outerRadius;
            double outerY = sinTable[i] * outerRadius;

            double innerX = cosTable[i] * innerRadius;
            double innerY = sinTable[i] * innerRadius;

            // The first coordinate is centerY minus the cosine term and the second is centerX plus
            // the sine term. With centerY 100, centerX 100 and radius 90, step 0 yields (10, 100).
            ArcBounds arcBound = new ArcBounds(
                    (int) (centerY - outerX),
                    (int) (centerX + outerY),
                    (int) (centerY - innerX),
                    (int) (centerX + innerY)
            );

            bounds.add(arcBound);
        }

        return bounds;
    }

    /**
     * Creates a linear color interpolation used by segmented animations.
     */
    public int[] buildGradient(int startColor, int endColor, int colors, int alpha) {
        int[] gradient = new int[colors];

        int startRed = Color.red(startColor);
        int startGreen = Color.green(startColor);
        int startBlue = Color.blue(startColor);

        int endRed = Color.red(endColor);
        int endGreen = Color.green(endColor);
        int endBlue = Color.blue(endColor);

        // colors must be at least 2, because 1 divides by zero. For example, red 0 to 255 over 6
        // colors gives a step of 51, producing 0, 51, …, 255.
        double stepRed = (endRed - startRed) / (double) (colors - 1);
        double stepGreen = (endGreen - startGreen) / (double) (colors - 1);
        double stepBlue = (endBlue - startBlue) / (double) (colors - 1);

        for (int i = 0; i < colors; i++) {
            // Casting truncates each channel, so intermediate values round toward the start color.
            int red = (int) (startRed + stepRed * i);
            int green = (int) (startGreen + stepGreen * i);
            int blue = (int) (startBlue + stepBlue * i);

            gradient[i] = Color.argb(alpha, red, green, blue);
        }

        return gradient;
    }
}
