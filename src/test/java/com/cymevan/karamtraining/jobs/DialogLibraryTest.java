/*
 * Tests of the loading dialogs and the blurring view, read through Robolectric's recorded drawing.
 * The dots dialog is shown by a real GET request whose connection is delayed by a sleeping
 * ProxySelector, so the highlighted dot has time to move before the answer closes it. The circle
 * dialog's arc must change by itself in automatic mode, and in manual mode only follow
 * setProgress. The image sequence dialog is sampled for about two seconds and must show frames
 * from the resources or files it was given. Finally, a blurred copy of a sharp black and white
 * edge is drawn into a bitmap, and its pixel row is checked for a gradual ramp.
 */
package com.cymevan.karamtraining.jobs;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.Network_Services.Karam_Main_Request;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.constants.Blurring_view;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.dialog.AnimationMode;
import app.dialog.CircleProgressDialog;
import app.dialog.DotsLoadingDialog;
import app.dialog.ImageSequenceDialog;

import static com.cymevan.karamtraining.FormSupport.activeMark;
import static com.cymevan.karamtraining.FormSupport.changesWithin;
import static com.cymevan.karamtraining.FormSupport.content;
import static com.cymevan.karamtraining.FormSupport.drawing;
import static com.cymevan.karamtraining.TestSupport.answerInto;
import static com.cymevan.karamtraining.TestSupport.idle;
import static com.cymevan.karamtraining.TestSupport.pause;
import static com.cymevan.karamtraining.TestSupport.start;
import static com.cymevan.karamtraining.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The loading dialogs animate while shown (their views' drawing, read from Robolectric's
 * canvas history, changes over time) and the blurring view draws a blurred copy of a view.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogLibraryTest {

    @Test
    public void dotsDialogOfARequestTurnsUntilTheAnswerComes() {
        MainActivity activity = start();
        // A one-element array lets the callback hand the answer out of the lambda.
        final String[] answer = new String[1];
        // The dots turn on the main thread, where the answer lands too: here it takes 400 ms.
        ProxySelector given = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every proxy lookup for the request sleeps 400 ms, which delays the answer and
                // leaves the dialog showing meanwhile.
                pause(400);
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        // The request shows the dots dialog itself, which is why the latest dialog is taken right
        // after it.
        new Karam_Main_Request(activity).make_get_request("https://www.training.example/kots/api/my_events?user_id=1&usertype=t",
                answerInto(answer));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DotsLoadingDialog && dialog.isShowing());
        final View dots = content(dialog);
        // The request builds it with a yellow highlight (-256): the highlighted mark moves on.
        assertTrue(changesWithin(() -> activeMark(dots, 0xFFFFFF00), 3000));

        waitFor("the events", () -> answer[0] != null);
        ProxySelector.setDefault(given);
        assertTrue(answer[0].contains("Skyline Towers Ltd"));
        // The answer has arrived, and the request closed its own dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void circleProgressSweepsByItselfOrFollowsSetProgress() {
        MainActivity activity = start();
        // The builder's default mode is expected to sweep on its own.
        CircleProgressDialog auto = new CircleProgressDialog.CircleDialogBuilder(activity).build();
        auto.show();
        final View ring = content(auto);
        assertTrue(changesWithin(() -> sweep(ring), 3000));
        auto.dismiss();

        CircleProgressDialog manual = new CircleProgressDialog.CircleDialogBuilder(activity)
                .setMode(AnimationMode.MODE_MANUAL).build();
        manual.show();
        final View manualRing = content(manual);
        // In manual mode the arc must stay unchanged over the whole 3000 ms.
        assertFalse(changesWithin(() -> sweep(manualRing), 3000));
        manual.setProgress(0.25f);
        // Progress maps onto a full circle: 0.25 × 360 = 90 degrees, and 0.5 gives 180.
        assertEquals(90f, sweep(manualRing), 0.01f);
        manual.setProgress(0.5f);
        assertEquals(180f, sweep(manualRing), 0.01f);
        manual.dismiss();
    }

    @Test
    public void imageSequencePlaysResourcesAndFiles() throws Exception {
        MainActivity activity = start();
        ImageSequenceDialog fromResources = new ImageSequenceDialog.ImageDialogBuilder(activity)
                .setResourceIds(R.drawable.login, R.drawable.logout_ic, R.drawable.noimage1).build();
        fromResources.show();
        Set<String> shown = framesShown(content(fromResources));
        fromResources.dismiss();
        // At least two distinct frames prove the sequence advanced, and each frame must name one
        // of the three resources.
        assertTrue(shown.toString(), shown.size() >= 2);
        for (String frame : shown) {
            // (?s) lets the dot match line breaks in the drawing description.
            assertTrue(frame, frame.matches("(?s).*drawable/(login|logout_ic|noimage1).*"));
        }

        File dir = activity.getCacheDir();
        // Two 8 by 8 PNGs, one red and one blue, are written to the cache directory as file
        // frames.
        String first = png(new File(dir, "frame_a.png"), Color.RED), second = png(new File(dir, "frame_b.png"), Color.BLUE);
        ImageSequenceDialog fromFiles = new ImageSequenceDialog.ImageDialogBuilder(activity).setFilePaths(first, second).build();
        fromFiles.show();
        shown = framesShown(content(fromFiles));
        fromFiles.dismiss();
        // Both files, and no other frame, must have been drawn.
        assertEquals(2, shown.size());
        assertTrue(shown.toString(), shown.toString().contains("frame_a.png") && shown.toString().contains("frame_b.png"));
    }

    @Test
    public void blurringViewDrawsASoftenedCopy() {
        MainActivity activity = start();
        // Black up to x 12, white after: the original jumps from black to white between two pixels.
        final Bitmap sharp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 40; y++) {
                sharp.setPixel(x, y, x < 12 ? Color.BLACK : Color.WHITE);
            }
        }
        View original = new View(activity) {
            @Override
            protected void onDraw(Canvas canvas) {
                canvas.drawBitmap(sharp, 0, 0, null);
            }
        };
        original.layout(0, 0, 40, 40);
        Blurring_view blurring = new Blurring_view(activity);
        blurring.setBlurredView(original);
        // With downsample factor 1 and a transparent overlay, the drawn pixels should follow the
        // blurred original column for column.
        blurring.setDownsampleFactor(1);
        blurring.setOverlayColor(Color.TRANSPARENT);
        blurring.layout(0, 0, 40, 40);
        Bitmap drawn = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        blurring.draw(new Canvas(drawn));

        // The red channel of the first 25 pixels of row 20 covers both sides of the edge at x 12.
        int[] red = new int[25];
        int largestStep = 0;
        for (int x = 0; x < red.length; x++) {
            red[x] = Color.red(drawn.getPixel(x, 20));
            // largestStep stays 0 at x 0 and then keeps the largest jump between neighbours; the
            // sharp original would give 255 at x 12.
            largestStep = x == 0 ? 0 : Math.max(largestStep, Math.abs(red[x] - red[x - 1]));
        }
        String row = java.util.Arrays.toString(red);
        // A largest step under 60 means the edge is spread over several pixels.
        assertTrue(row, largestStep < 60);
        // The far left stays dark and the far right near white. Pixel 11, black in the original,
        // is lightened above 30, and pixel 12, white in the original, is darkened below 225, with
        // 11 still darker than 12.
        assertTrue(row, red[0] < 30 && red[11] > 30 && red[11] < red[12] && red[12] < 225 && red[24] > 200);
    }

    private static float sweep(View ring) {
        // The sweep angle is that of the first arc recorded on the view's canvas.
        return drawing(ring).getDrawnArc(0).sweepAngle;
    }

    /** The bitmaps the frame view draws over about two seconds. */
    private static Set<String> framesShown(View frames) {
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < 40; i++) {
            // The description's first line is stripped up to the first newline, leaving the part
            // naming the bitmap.
            shown.add(drawing(frames).getDescription().replaceFirst("(?s)^.*?\n", ""));
            // 40 samples 50 ms apart span about two seconds.
            idle(50);
        }
        return shown;
    }

    private static String png(File file, int color) throws Exception {
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        image.eraseColor(color);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            // PNG is lossless, and the absolute path returned is what setFilePaths takes.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
