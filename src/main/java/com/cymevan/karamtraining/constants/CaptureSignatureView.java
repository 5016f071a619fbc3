/*
 * Collects touch strokes into one Path and redraws it on each change, so every stroke stays until
 * ClearCanvas empties the path. Callers read the public drawing field to tell whether anything was
 * drawn.
 */
package com.cymevan.karamtraining.constants;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * A signature pad: draws the finger's path. Its drawing flag is set once this pad gets a stroke
 * and reset when it is cleared.
 */
public class CaptureSignatureView extends View {

    public boolean drawing;
    private Path path = new Path();
    private Paint paint = new Paint();

    public CaptureSignatureView(Context context) {
        super(context);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Stroke width is 3 dp turned into pixels, so 6 px on a screen of density 2.
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(event.getX(), event.getY());
                // Stops a scrolling parent from taking over the gesture once the finger is down on
                // the pad.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Adds the points batched since the last event, so fast strokes follow the finger
                // instead of jumping straight across.
                for (int i = 0; i < event.getHistorySize(); i++)
                    path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                path.lineTo(event.getX(), event.getY());
                // Set only on movement, so a tap with no move leaves the flag false.
                drawing = true;
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    public void ClearCanvas() {
        path.reset();
        drawing = false;
        invalidate();
    }
}
