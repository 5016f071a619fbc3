/*
 * Shows a ring of dots whose active position is stepped by a timer, with its look and label taken
 * from a builder. show() builds a DotsView on first use or after a dismiss, attaches it, then
 * starts a Timer every time; each tick is posted to the main thread and moves the active index
 * forward or backward around dotCount positions. The dismiss listener cancels the timer and drops
 * the view, so stale ticks become no-ops and the next show() rebuilds it. The builder is held by
 * reference, so setter calls made after build() still reach this dialog.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import app.dialog.view.DotsView;

import java.util.Timer;
import java.util.TimerTask;

public class DotsLoadingDialog extends BaseDialog {
    /**
     * Configuration object for dots animation dialogs.
     */
    private DotsDialogBuilder builder;
    private DotsView dotsView;
    private Timer timer;
    /**
     * Runs the timer's ticks on the UI thread, where dismiss clears the view.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Timeline state
     */
    private int frameIndex = 0;

    /**
     * Internal constructor used by the builder.
     */
    private DotsLoadingDialog(DotsDialogBuilder builder) {
        super(builder.mContext);
        // Not copied: later builder changes to fps, dotCount and direction reach the running
        // dialog without a rebuild.
        this.builder = builder;
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                frameIndex = 0;
                // A null view makes the next show() construct a new DotsView and makes ticks
                // already posted return early.
                dotsView = null;
            }
        });
    }

    @Override
    public void show() {
        if (dotsView == null) {
            // The getScreenWidth result times widthRatio, truncated: a width of 1080 with the
            // default 0.25 gives 270.
            int viewSize = (int) (getScreenWidth(builder.mContext) * builder.widthRatio);
            // Appearance values are read only here, so changing them later needs a dismiss and a
            // new show().
            dotsView = new DotsView(builder.mContext, viewSize, builder.dotColor, builder.offsetRatio, builder.dotRadius, builder.activeDotCount, builder.dotCount, builder.centerRatio, builder.innerRatio, builder.dotSizeRatio, builder.highlightColor, builder.shadowColor, builder.label, builder.labelSize, builder.labelColor, builder.labelRatio, builder.labelPadding, builder.animated);
        }

        super.setContentView(dotsView);

        super.show();

        // The default 9 fps gives 1000 / 9 ≈ 111.1, truncated to 111 ms; an fps above 1000 gives
        // 0, which scheduleAtFixedRate rejects with IllegalArgumentException.
        long interval = (long) (1000f / builder.fps);

        // A second show() while showing replaces the timer, so the old one stops first.
        if (timer != null)
            timer.cancel();
        // A cancelled Timer cannot schedule again, so every show() makes a new one.
        timer = new Timer();
        // The Timer thread only posts each tick; setActiveIndex is called on the UI thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A tick posted before a dismiss finds no view and does nothing.
                        if (dotsView == null)
                            return;

                        // rotation runs 0..dotCount − 1, and dotCount must be positive since a
                        // zero makes the modulo throw ArithmeticException. With the default 12 a
                        // full turn takes 12 ticks, 12 × 111 = 1332 ms.
                        int rotation = frameIndex % builder.dotCount;
                        // Any direction other than DIRECTION_FORWARD counts as reverse: with 12
                        // dots, rotation 0, 1, 2 gives indices 11, 10, 9.
                        if (builder.direction == AnimationMode.DIRECTION_FORWARD)
                            dotsView.setActiveIndex(rotation);
                        else
                            dotsView.setActiveIndex(builder.dotCount - 1 - rotation);

                        // Resetting to 1 after the zero step repeats the same sequence as plain
                        // incrementing while keeping frameIndex within 0..dotCount.
                        if (rotation == 0)
                            frameIndex = 1;
                        else
                            frameIndex++;
                    }
                });
            }
        }, interval, interval);
    }

    /**
     * Builder for {@link DotsLoadingDialog}.
     */
    public static class DotsDialogBuilder {
        /**
         * Default configuration values.
         */
        private Context mContext;
        private float widthRatio = 0.25f;
        private float innerRatio = 0.55f;
        private float dotSizeRatio = 0.27f;
        private int dotColor = Color.BLACK;
        private int highlightColor = Color.WHITE;
        private int shadowColor = Color.DKGRAY;
        private int dotCount = 12;
        /**
         * Only handed to DotsView; the tick logic never reads it.
         */
        private int activeDotCount = 9;
        private float centerRatio = 0.5f;
        private float dotRadius = 20f;
        private float offsetRatio = 0.5f;
        private int direction = AnimationMode.DIRECTION_FORWARD;
        private float fps = 9f;
        private String label = null;
        private int labelColor = Color.WHITE;
        private float labelRatio = 0.5f;
        private float labelSize = 40f;
        private int labelPadding = 40;
        /**
         * Only forwarded to DotsView; show() starts the timer and posts index changes whatever
         * this holds.
         */
        private boolean animated = true;

        /**
         * Creates the builder with the Android context.
         */
        public DotsDialogBuilder(Context context) {
            this.mContext = context;
        }

        /**
         * Builds the configured dots dialog.
         */
        public DotsLoadingDialog build() {
            // Each call makes a new dialog sharing this builder and its later setter changes.
            return new DotsLoadingDialog(this);
        }

        /**
         * Sets dialog width relative to screen width.
         */
        public DotsDialogBuilder setWidthRatio(float widthRatio) {
            this.widthRatio = widthRatio;

            return this;
        }

        /**
         * Sets inner animation diameter ratio.
         */
        public DotsDialogBuilder setInnerRatio(float innerRatio) {
            this.innerRatio = innerRatio;

            return this;
        }

        /**
         * Sets dot size ratio.
         */
        public DotsDialogBuilder setDotSizeRatio(float dotSizeRatio) {
            this.dotSizeRatio = dotSizeRatio;

            return this;
        }

        /**
         * Sets dialog center ratio.
         */
        public DotsDialogBuilder setCenterRatio(float centerRatio) {
            this.centerRatio = centerRatio;

            return this;
        }

        /**
         * Sets dot radius.
         */
        public DotsDialogBuilder setDotRadius(float dotRadius) {
            this.dotRadius = dotRadius;

            return this;
        }

        /**
         * Sets offset ratio.
         */
        public DotsDialogBuilder setOffsetRatio(float offsetRatio) {
            this.offsetRatio = offsetRatio;

            return this;
        }

        /**
         * Sets frames per second.
         */
        public DotsDialogBuilder setFps(float fps) {
            this.fps = fps;

            return this;
        }

        /**
         * Sets label ratio.
         */
        public DotsDialogBuilder setLabelRatio(float labelRatio) {
            this.labelRatio = labelRatio;

            return this;
        }

        /**
         * Sets center label text.
         */
        public DotsDialogBuilder setLabel(String label) {
            this.label = label;

            return this;
        }

        /**
         * Sets whether dots animate.
         */
        public DotsDialogBuilder setAnimated(boolean animated) {
            this.animated = animated;

            return this;
        }

        public DotsDialogBuilder setDotColor(int color) {
            dotColor = color;
            return this;
        }

        public DotsDialogBuilder setHighlightColor(int color) {
            highlightColor = color;
            return this;
        }

        public DotsDialogBuilder setShadowColor(int color) {
            shadowColor = color;
            return this;
        }

        /**
         * Read on every tick as well as when the view is built, so a change while showing alters
         * the cycle length before the view is rebuilt.
         */
        public DotsDialogBuilder setDotCount(int count) {
            dotCount = count;
            return this;
        }

        public DotsDialogBuilder setActiveDotCount(int count) {
            activeDotCount = count;
            return this;
        }

        /**
         * Read on every tick, so a change reverses a running animation at once.
         */
        public DotsDialogBuilder setDirection(int direction) {
            this.direction = direction;
            return this;
        }

        public DotsDialogBuilder setLabelSize(int size) {
            this.labelSize = size;
            return this;
        }

        public DotsDialogBuilder setLabelColor(int color) {
            this.labelColor = color;
            return this;
        }

        public DotsDialogBuilder setLabelPadding(int padding) {
            this.labelPadding = padding;
            return this;
        }
    }
}
