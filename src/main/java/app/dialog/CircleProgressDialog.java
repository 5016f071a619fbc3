/*
 * Shows a ring-shaped progress dialog whose view size comes from the screen width and whose look
 * comes from a builder. show() creates a CircleView from the builder on first use or after a
 * dismiss, attaches it, and in auto mode starts a Timer whose ticks are posted to the main thread
 * to step the sweep angle through a repeating cycle. In manual mode no timer runs and the caller
 * sets the angle through setProgress. The dismiss listener cancels the timer and drops the view,
 * so late ticks do nothing and the next show() builds a fresh view.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import app.dialog.view.CircleView;

import java.util.Timer;
import java.util.TimerTask;

public class CircleProgressDialog extends BaseDialog {
    /**
     * Configuration object for circular progress dialogs.
     */
    private CircleDialogBuilder builder;
    private CircleView circleView;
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
    private CircleProgressDialog(CircleDialogBuilder builder) {
        super(builder.mContext);
        // Kept by reference, not copied, so setters called on the builder after build() change
        // what the next show() and each tick read.
        this.builder = builder;
        // Dialog keeps a single dismiss listener, so a later setOnDismissListener call on this
        // dialog replaces this cleanup.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                frameIndex = 0;
                // Dropping the view makes the next show() build a new CircleView from the
                // builder's current values.
                circleView = null;
            }
        });
    }

    /**
     * Updates the normalized progress value in manual mode.
     */
    public void setProgress(float percent) {
        // percent is a fraction of a full turn: 0.5 gives 360 × 0.5 = 180 degrees. Calls before
        // show(), after dismiss, or in any non-manual mode are ignored.
        if (builder.mode == AnimationMode.MODE_MANUAL && circleView != null) {
            circleView.setSweepAngle(360.0f * percent);
        }
    }

    @Override
    public void show() {
        if (circleView == null) {
            // The getScreenWidth result times widthRatio, truncated: a width of 1080 with the
            // default 0.25 gives 270.
            int viewSize = (int) (getScreenWidth(builder.mContext) * builder.widthRatio);
            circleView = new CircleView(builder.mContext, viewSize, builder.color, builder.offsetRatio, builder.radius, builder.thicknessRatio, builder.gapRatio, builder.strokeWidth, builder.trackColor, builder.sizeRatio, builder.progressColor, builder.ringRatio);
        }

        super.setContentView(circleView);

        super.show();

        if (builder.mode == AnimationMode.MODE_AUTO) {
            // Milliseconds between ticks, truncated: the default 6.67 fps gives 1000 / 6.67 ≈
            // 149.9, so 149. An fps above 1000 truncates to 0, which scheduleAtFixedRate rejects
            // with IllegalArgumentException.
            long interval = (long) (1000f / builder.fps);

            // A second show() while showing replaces the timer, so the old one stops first.
            if (timer != null)
                timer.cancel();
            // A cancelled Timer cannot schedule again, so each show() needs a new one.
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A tick posted before a dismiss finds no view and does nothing.
                            if (circleView == null)
                                return;

                            // Cycles through 0..maxValue: with the default 100 one cycle is 101
                            // ticks, about 101 × 149 = 15049 ms at the default rate, sweeping 0 to
                            // 360 degrees.
                            int frameValue = frameIndex % (builder.maxValue + 1);

                            circleView.setSweepAngle(360f / builder.maxValue * frameValue);

                            // Jumping back to 1 after the zero frame gives the same sequence as
                            // endless incrementing but keeps frameIndex within 0..maxValue + 1.
                            if (frameValue == 0)
                                frameIndex = 1;
                            else
                                frameIndex++;
                        }
                    });
                }
            }, interval, interval);
        }
    }

    /**
     * Builder for {@link CircleProgressDialog}.
     * Provides size, colors, frame rate, and animation mode settings.
     */
    public static class CircleDialogBuilder {
        /**
         * Default configuration values.
         */
        private Context mContext;
        private float widthRatio = 0.25f;
        private int color = Color.BLACK;
        private float radius = 20f;
        private float offsetRatio = 0.5f;
        private int trackColor = Color.WHITE;
        private float sizeRatio = 0.9f;
        private float thicknessRatio = 0.2f;
        private int strokeWidth = 3;
        private int progressColor = Color.WHITE;
        private float ringRatio = 0.9f;
        private float gapRatio = 0.08f;
        private float fps = 6.67f;
        /**
         * Read on every tick as both divisor and modulus base, so it must be positive for the 0 to
         * 360 mapping to hold.
         */
        private int maxValue = 100;
        private int mode = AnimationMode.MODE_AUTO;

        /**
         * Creates the builder with the Android context.
         */
        public CircleDialogBuilder(Context context) {
            this.mContext = context;
        }

        /**
         * Builds the configured circular progress dialog.
         */
        public CircleProgressDialog build() {
            // Each call makes a new dialog sharing this builder, so dialogs built from one builder
            // all see its later setter changes.
            return new CircleProgressDialog(this);
        }

        /**
         * Sets dialog width relative to screen width.
         */
        public CircleDialogBuilder setWidthRatio(float widthRatio) {
            this.widthRatio = widthRatio;

            return this;
        }

        /**
         * Sets offset ratio.
         */
        public CircleDialogBuilder setOffsetRatio(float offsetRatio) {
            this.offsetRatio = offsetRatio;

            return this;
        }

        /**
         * Sets radius.
         */
        public CircleDialogBuilder setRadius(float radius) {
            this.radius = radius;

            return this;
        }

        /**
         * Sets size ratio.
         */
        public CircleDialogBuilder setSizeRatio(float sizeRatio) {
            this.sizeRatio = sizeRatio;

            return this;
        }

        /**
         * Sets thickness ratio.
         */
        public CircleDialogBuilder setThicknessRatio(float thicknessRatio) {
            this.thicknessRatio = thicknessRatio;

            return this;
        }

        /**
         * Sets ring ratio.
         */
        public CircleDialogBuilder setRingRatio(float ringRatio) {
            this.ringRatio = ringRatio;

            return this;
        }

        /**
         * Sets gap ratio.
         */
        public CircleDialogBuilder setGapRatio(float gapRatio) {
            this.gapRatio = gapRatio;

            return this;
        }

        /**
         * Sets frames per second.
         */
        public CircleDialogBuilder setFps(float fps) {
            this.fps = fps;

            return this;
        }

        public CircleDialogBuilder setColor(int color) {
            this.color = color;
            return this;
        }

        public CircleDialogBuilder setTrackColor(int color) {
            this.trackColor = color;
            return this;
        }

        public CircleDialogBuilder setStrokeWidth(int width) {
            this.strokeWidth = width;
            return this;
        }

        public CircleDialogBuilder setProgressColor(int color) {
            this.progressColor = color;
            return this;
        }

        public CircleDialogBuilder setMaxValue(int maxValue) {
            // Read on each tick, so a change alters a running cycle at once.
            this.maxValue = maxValue;
            return this;
        }

        /**
         * Sets the progress update mode.
         */
        public CircleDialogBuilder setMode(int mode) {
            // Read by show() and setProgress when they run, not fixed at build().
            this.mode = mode;
            return this;
        }
    }
}
