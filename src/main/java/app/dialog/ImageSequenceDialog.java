package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.dialog.view.ImageFrameView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Dialog that plays decoded bitmaps in a loop on a Timer, sized from the screen width.
 */
public final class ImageSequenceDialog extends BaseDialog {
    /**
     * Indicates the image source used by the animation.
     */
    private static final int SOURCE_NONE = -1;
    private static final int SOURCE_RESOURCE = 0;
    private static final int SOURCE_FILE = 1;

    /**
     * Image sequence animation configuration.
     */
    private ImageDialogBuilder builder;
    private ImageFrameView frameView;
    private Timer timer;
    /**
     * Runs the timer's ticks on the UI thread, where dismiss clears the view and the frames.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * State tracking
     */
    private int frameIndex = 0;
    private int frameCount;
    private List<Bitmap> frames;

    /**
     * Internal constructor used by the builder.
     */
    private ImageSequenceDialog(ImageDialogBuilder builder) {
        super(builder.mContext);
        this.builder = builder;
        // Resets all state, so the next show() decodes the frames again from the builder and
        // starts a new timer.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (frames != null) {
                    frames.clear();
                    frames = null;
                }
                frameIndex = 0;
                frameCount = 0;
                frameView = null;
            }
        });
    }

    @Override
    public void show() {
        // sourceType stays SOURCE_NONE until a setter receives a non-empty array; until then
        // show() only logs.
        if (builder.sourceType == SOURCE_NONE) {
            Log.d(ImageSequenceDialog.class.toString(), "you must assign the image source in Builder");

            return;
        }

        // The view is built once per show cycle, so builder changes made after the first show take
        // effect only after a dismiss.
        if (frameView == null) {
            frames = new ArrayList<>();

            // For example, a screen width of 1080 px and the default ratio of 0.2 give a frame
            // size of 216 px.
            int frameSize = (int) (getScreenWidth(builder.mContext) * builder.widthRatio);

            // Only the source set last is played, because each setter overwrites sourceType.
            if (builder.sourceType == SOURCE_RESOURCE) {
                frameCount = builder.resourceIds.size();

                for (int index = 0; index < frameCount; index++)
                    frames.add(BitmapFactory.decodeResource(builder.mContext.getResources(), builder.resourceIds.get(index)));
            } else {
                frameCount = builder.filePaths.size();

                for (int index = 0; index < frameCount; index++)
                    frames.add(BitmapFactory.decodeFile(builder.filePaths.get(index)));
            }

            frameView = new ImageFrameView(builder.mContext, frameSize, frames);
        }

        super.setContentView(frameView);

        super.show();

        // The default fps of 6.67 gives 1000 / 6.67 = 149.9, truncated to 149 ms. An fps above
        // 1000 gives 0 ms, which Timer rejects.
        long interval = (long) (1000f / builder.fps);

        // A second show() while showing replaces the timer, so the old one stops first.
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        // run() executes on the Timer's own thread and posts each tick to the UI thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A tick posted before a dismiss finds no view and does nothing.
                        if (frameView == null)
                            return;

                        // The frame sequence is 0, 1, …, n-1, 0. Resetting to 1 after frame 0
                        // keeps frameIndex at or below frameCount.
                        int frameValue = frameIndex % frameCount;
                        frameView.setFrame(frameValue);

                        if (frameValue == 0)
                            frameIndex = 1;
                        else
                            frameIndex++;
                    }
                });
            }
        }, interval, interval);
    }

    /**
     * Configures image sequence dialogs.
     */
    public static class ImageDialogBuilder {
        /**
         * Configuration values.
         */
        private Context mContext;
        private float widthRatio = 0.2f;
        private List<Integer> resourceIds = new ArrayList<>();
        private List<String> filePaths = new ArrayList<>();
        private int sourceType = SOURCE_NONE;
        private float fps = 6.67f;

        /**
         * Builder constructor.
         */
        public ImageDialogBuilder(Context context) {
            this.mContext = context;
        }

        /**
         * Creates the configured image sequence dialog.
         */
        public ImageSequenceDialog build() {
            return new ImageSequenceDialog(this);
        }

        /**
         * Sets drawable resource ids as animation frames.
         */
        public ImageDialogBuilder setResourceIds(Integer... resourceIds) {
            // A null or empty array is ignored, so the previously set source and its list stay in
            // place.
            if (resourceIds != null && resourceIds.length != 0) {
                this.resourceIds.clear();
                Collections.addAll(this.resourceIds, resourceIds);

                sourceType = SOURCE_RESOURCE;
            }

            return this;
        }

        /**
         * Sets image file paths as animation frames.
         */
        public ImageDialogBuilder setFilePaths(String... filePaths) {
            if (filePaths != null && filePaths.length != 0) {
                this.filePaths.clear();
                Collections.addAll(this.filePaths, filePaths);

                sourceType = SOURCE_FILE;
            }

            return this;
        }

        /**
         * Sets dialog width relative to screen width.
         */
        public ImageDialogBuilder setWidthRatio(float widthRatio) {
            this.widthRatio = widthRatio;

            return this;
        }

        /**
         * Sets frames per second.
         */
        public ImageDialogBuilder setFps(float fps) {
            this.fps = fps;

            return this;
        }
    }
}
