/*
 * A view that draws a blurred copy of another view, set with setBlurredView, under a translucent
 * overlay color. On each draw it renders that view into a bitmap scaled down by the downsample
 * factor, then blurs it with RenderScript's intrinsic blur. It then draws the result scaled back
 * up and offset to line up with the source. The bitmaps are reused until the source size or the
 * factor changes, which the dirty flag and last size track. The RenderScript context is released
 * on detach and rebuilt on reattach.
 */
package com.cymevan.karamtraining.constants;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.View;

import com.cymevan.karamtraining.R;

public class Blurring_view extends View {
    private int blurRadius;
    /**
     * Both the blur input and output are this many times smaller than the source in each
     * dimension.
     */
    private int downsampleFactor;
    private int overlayColor;
    private View blurredView;

    /**
     * The source size as of the last full prepare, compared on each draw to detect resizing.
     */
    private int lastWidth;
    private int lastHeight;

    /**
     * When set, the next prepare rebuilds the canvas and allocations even if the size is the same.
     */
    private boolean dirty;

    private Bitmap inputBitmap;
    private Bitmap outputBitmap;

    private RenderScript renderScript;
    private ScriptIntrinsicBlur blurScript;
    private Allocation outputAllocation;
    private Allocation inputAllocation;
    private Canvas inputCanvas;


    public Blurring_view(Context context) {
        this(context, null);
    }

    public Blurring_view(Context context, AttributeSet attrs) {
        super(context, attrs);

        // This must run before setBlurRadius below, which calls into blurScript.
        initRenderScript(context);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PxBlurringView);

        // ScriptIntrinsicBlur accepts radii above 0 and up to 25.
        int blurRadius = typedArray.getInt(R.styleable.PxBlurringView_blurRadius, 15);
        int downsampleFactor = typedArray.getInt(R.styleable.PxBlurringView_downsampleFactor, 8);
        int tint = typedArray.getColor(R.styleable.PxBlurringView_overlayColor, Color.parseColor("#AAFFFFFF"));

        typedArray.recycle();

        setBlurRadius(blurRadius);
        setDownsampleFactor(downsampleFactor);
        setOverlayColor(tint);
    }

    private void initRenderScript(Context context) {
        renderScript = RenderScript.create(context);
        blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
    }

    /**
     * Needs prepare to have succeeded first, so the allocations match the current bitmaps in size.
     */
    protected void blur() {
        inputAllocation.copyFrom(inputBitmap);
        blurScript.setInput(inputAllocation);
        blurScript.forEach(outputAllocation);
        outputAllocation.copyTo(outputBitmap);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A detach destroyed the context, so the view attached again makes its context, script
        // and allocations anew.
        if (renderScript == null) {
            initRenderScript(getContext());
            setBlurRadius(blurRadius);
            dirty = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //release resources
        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (blurredView != null) {
            if (prepare()) {
                //If the background of the blurred View is a ColorDrawable, color the canvas with that color,
                //otherwise clear it
                if (blurredView.getBackground() != null && (blurredView.getBackground() instanceof ColorDrawable)) {
                    inputBitmap.eraseColor(((ColorDrawable) blurredView.getBackground()).getColor());
                } else {
                    inputBitmap.eraseColor(Color.TRANSPARENT);
                }

                blurredView.draw(inputCanvas);
                blur();

                //Draw the view (with an offset if necessary)
                canvas.save();
                // Moves by the offset between the two views, so the blurred image lines up with
                // the source content behind this view.
                canvas.translate(blurredView.getX() - getX(), blurredView.getY() - getY());
                // Scaling back up by the factor undoes the downscale applied to inputCanvas in
                // prepare.
                canvas.scale(downsampleFactor, downsampleFactor);
                canvas.drawBitmap(outputBitmap, 0, 0, null);
                canvas.restore();
            }

            //finish by placing the overlay on top (if necessary)
            canvas.drawColor(overlayColor);

        }
    }

    protected boolean prepare() {
        //Calculate current width and height
        float width = this.blurredView.getWidth();
        float height = this.blurredView.getHeight();
        int scaledWidth = (int) (width / downsampleFactor);
        int scaledHeight = (int) (height / downsampleFactor);

        //Makes sure the width and height are a multiples of 4
        int roundedWidth = scaledWidth - scaledWidth % 4 + 4;
        int roundedHeight = scaledHeight - scaledHeight % 4 + 4;
        //If we already have everything prepared and the size of the View hasn't been changed, just return
        if (inputCanvas != null && !dirty && (lastWidth == width && lastHeight == height)) {
            return true;
        }

        //Mark the View as not dirty
        dirty = false;
        lastWidth = (int) width;
        lastHeight = (int) height;

        // The bitmaps are replaced only when the rounded size differs, so a small source resize
        // within the same multiple of 4 keeps them.
        if (outputBitmap == null || (outputBitmap.getWidth() != roundedWidth || outputBitmap.getHeight() != roundedHeight)) {
            //Create the bitmaps for the scaled-down view
            inputBitmap = Bitmap.createBitmap(roundedWidth, roundedHeight, Bitmap.Config.ARGB_8888);
            if (inputBitmap == null) {
                return false;
            }

            outputBitmap = Bitmap.createBitmap(roundedWidth, roundedHeight, Bitmap.Config.ARGB_8888);
            if (outputBitmap == null) {
                return false;
            }
        }

        // The canvas and allocations are rebuilt on every pass past the early return, including
        // when the bitmaps were kept.
        inputCanvas = new Canvas(inputBitmap);
        inputCanvas.scale(1 / ((float) downsampleFactor), 1 / ((float) downsampleFactor));
        // The allocations of the last pass are released before new ones replace them.
        if (inputAllocation != null) {
            inputAllocation.destroy();
            outputAllocation.destroy();
        }
        inputAllocation = Allocation.createFromBitmap(renderScript, inputBitmap, Allocation.MipmapControl.MIPMAP_NONE, 1);
        outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());

        return true;
    }

    public void setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
        // Needs blurScript to exist, so it must not run before initRenderScript.
        blurScript.setRadius(blurRadius);
    }

    public void setBlurredView(View blurredView) {
        this.blurredView = blurredView;
    }

    public void setDownsampleFactor(int downsampleFactor) {
        if (downsampleFactor <= 0) {
            throw new IllegalArgumentException("Downsample factor must be greater than 0.");
        }

        // The field starts at 0, so the constructor's first call always sets dirty.
        if (this.downsampleFactor != downsampleFactor) {
            this.downsampleFactor = downsampleFactor;
            this.dirty = true;
        }
    }

    /**
     * Drawn over the blur on every frame, and also when no blur could be prepared.
     */
    public void setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
    }
}
