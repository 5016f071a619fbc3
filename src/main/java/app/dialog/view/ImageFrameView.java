package app.dialog.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.util.List;

/**
 * Square view that draws one bitmap of a frame list, scaled into its square.
 */
public class ImageFrameView extends View {
    private int size;
    private List<Bitmap> frames;
    private int frame = 0;
    private Rect bounds;
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public ImageFrameView(Context context, int size, List<Bitmap> frames) {
        super(context);
        this.size = size;
        this.frames = frames;
        bounds = new Rect(0, 0, size, size);
    }

    /**
     * Shows the frame at this index. The dialog's timer calls it on the UI thread.
     */
    public void setFrame(int frame) {
        this.frame = frame;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(frames.get(frame), null, bounds, paint);
    }
}
