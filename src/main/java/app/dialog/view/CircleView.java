package app.dialog.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Square view drawing, on a rounded background, a thin track ring and inside it a progress arc
 * that starts at the top and sweeps clockwise.
 */
public class CircleView extends View {
    private int size;
    private float cornerRadius;
    private float centerX;
    private float centerY;
    private float trackRadius;
    private float sweepAngle = 0;

    private RectF background;
    private RectF progressOval;
    private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * @param size           side of the square, in pixels
     * @param color          color of the rounded background
     * @param offsetRatio    vertical position of the ring's center against the view's size
     * @param radius         corner radius of the background, in pixels
     * @param thicknessRatio width of the progress arc against the track's radius
     * @param gapRatio       space between the background's edge and the ring, against the size
     * @param strokeWidth    width of the track ring, in pixels
     * @param sizeRatio      track's radius against the space the gap leaves
     * @param ringRatio      progress arc's outer radius against the track's radius
     */
    public CircleView(Context context, int size, int color, float offsetRatio, float radius,
                      float thicknessRatio, float gapRatio, int strokeWidth, int trackColor,
                      float sizeRatio, int progressColor, float ringRatio) {
        super(context);
        this.size = size;
        this.cornerRadius = radius;

        background = new RectF(0, 0, size, size);
        backgroundPaint.setColor(color);

        centerX = size / 2f;
        centerY = size * offsetRatio;
        trackRadius = sizeRatio * (size / 2f - gapRatio * size) - strokeWidth / 2f;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(trackColor);

        float thickness = thicknessRatio * trackRadius;
        float progressRadius = ringRatio * trackRadius - thickness / 2;
        progressOval = new RectF(centerX - progressRadius, centerY - progressRadius,
                centerX + progressRadius, centerY + progressRadius);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(thickness);
        progressPaint.setColor(progressColor);
    }

    /**
     * Sets the progress arc's sweep in degrees. The dialog's timer calls it on the UI thread.
     */
    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(background, cornerRadius, cornerRadius, backgroundPaint);
        canvas.drawCircle(centerX, centerY, trackRadius, trackPaint);
        canvas.drawArc(progressOval, -90, sweepAngle, false, progressPaint);
    }
}
