package com.cymevan.karamtraining.custom_scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.cymevan.karamtraining.custom_scan.camera.CameraManager;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn over the camera preview: a shaded border around a square scan frame, and the possible
 * result points the decoder reports.
 */
public class ViewfinderView extends View {

    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = 0xFFFFFFFF;
    private static final int POINT_COLOR = 0xC0FFBD21;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();
    private CameraManager cameraManager;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    /**
     * Called on the decode thread; the point shows on the next draw.
     */
    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (possibleResultPoints) {
            possibleResultPoints.add(point);
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The frame is a centred square, 5/8 of the shorter side.
        int side = Math.min(width, height) * 5 / 8;
        int left = (width - side) / 2;
        int top = (height - side) / 2;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, top, left, top + side, paint);
        canvas.drawRect(left + side, top, width, top + side, paint);
        canvas.drawRect(0, top + side, width, height, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(FRAME_COLOR);
        canvas.drawRect(left, top, left + side, top + side, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(POINT_COLOR);
        Point frame = cameraManager == null ? null : cameraManager.getCameraResolution();
        synchronized (possibleResultPoints) {
            if (frame != null) {
                // Points are in frame pixels; the preview fills the view, long side along long side.
                int frameWidth = width < height ? Math.min(frame.x, frame.y) : Math.max(frame.x, frame.y);
                int frameHeight = frame.x + frame.y - frameWidth;
                for (ResultPoint point : possibleResultPoints) {
                    canvas.drawCircle(point.getX() * width / frameWidth, point.getY() * height / frameHeight, 6, paint);
                }
            }
            possibleResultPoints.clear();
        }
    }
}
