package app.dialog.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import app.dialog.geometry.ArcBounds;
import app.dialog.geometry.CircleGeometry;

import java.util.List;

/**
 * Square view drawing dotCount marks around a ring on a rounded background. The mark at the
 * active index is in the highlight color, the next activeDotCount marks fade towards the
 * shadow color, and the others are in the shadow color. An optional label sits under the ring.
 */
public class DotsView extends View {
    private int size;
    private int dotCount;
    private int shadowColor;
    private boolean animated;
    private String label;
    private float cornerRadius;
    private float labelX;
    private float labelBaseline;
    private int activeIndex = 0;

    private RectF background;
    private List<ArcBounds> marks;
    private int[] colors;
    private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * @param size           side of the square, in pixels
     * @param color          color of the rounded background
     * @param offsetRatio    vertical position of the ring's center within the space above the label
     * @param radius         corner radius of the background, in pixels
     * @param activeDotCount number of marks fading from the highlight to the shadow color
     * @param dotCount       number of marks around the ring
     * @param centerRatio    diameter of the ring's empty center against the ring's diameter
     * @param innerRatio     diameter of the ring against the view's size
     * @param dotSizeRatio   width of a mark against its length
     * @param label          text under the ring, or null for none
     * @param labelSize      text size, in pixels
     * @param labelRatio     vertical position of the label's center within its band
     * @param labelPadding   space above and below the label, in pixels
     * @param animated       whether the active mark follows setActiveIndex
     */
    public DotsView(Context context, int size, int color, float offsetRatio, float radius,
                    int activeDotCount, int dotCount, float centerRatio, float innerRatio,
                    float dotSizeRatio, int highlightColor, int shadowColor, String label,
                    float labelSize, int labelColor, float labelRatio, int labelPadding,
                    boolean animated) {
        super(context);
        this.size = size;
        this.dotCount = dotCount;
        this.shadowColor = shadowColor;
        this.animated = animated;
        this.label = label;
        this.cornerRadius = radius;

        background = new RectF(0, 0, size, size);
        backgroundPaint.setColor(color);

        // The ring takes the whole height, or what the label's band leaves.
        float ringHeight = size;
        if (label != null) {
            labelPaint.setColor(labelColor);
            labelPaint.setTextAlign(Paint.Align.CENTER);
            labelPaint.setTextSize(labelSize);
            Paint.FontMetrics metrics = labelPaint.getFontMetrics();
            float band = metrics.descent - metrics.ascent + 2 * labelPadding;
            ringHeight = size - band;
            labelX = size / 2f;
            labelBaseline = ringHeight + labelRatio * band - (metrics.ascent + metrics.descent) / 2;
        }

        int ringDiameter = (int) (size * innerRatio);
        int centerDiameter = (int) (ringDiameter * centerRatio);
        CircleGeometry geometry = new CircleGeometry(dotCount);
        // buildArcBounds centers the ring at half the height it is given.
        marks = geometry.buildArcBounds(size, size - ringDiameter, centerDiameter, dotCount,
                (int) (2 * offsetRatio * ringHeight));
        colors = geometry.buildGradient(highlightColor, shadowColor, activeDotCount + 1, 255);

        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeCap(Paint.Cap.ROUND);
        markPaint.setStrokeWidth(dotSizeRatio * (ringDiameter - centerDiameter) / 2f);
    }

    /**
     * Moves the highlight to this mark. The dialog's timer calls it on the UI thread.
     */
    public void setActiveIndex(int activeIndex) {
        if (animated) {
            this.activeIndex = activeIndex;
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(background, cornerRadius, cornerRadius, backgroundPaint);

        for (int i = 0; i < dotCount; i++) {
            // Steps after the active mark: 0 is the active mark itself.
            int after = (i - activeIndex + dotCount) % dotCount;
            markPaint.setColor(after < colors.length ? colors[after] : shadowColor);
            ArcBounds mark = marks.get(i);
            canvas.drawLine(mark.startX, mark.startY, mark.endX, mark.endY, markPaint);
        }

        if (label != null)
            canvas.drawText(label, labelX, labelBaseline, labelPaint);
    }
}
