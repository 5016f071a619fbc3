package com.cymevan.karamtraining.rules;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import java.util.function.Supplier;

import app.dialog.AnimationMode;
import app.dialog.CircleProgressDialog;
import app.dialog.DotsLoadingDialog;
import app.dialog.ImageSequenceDialog;

import static com.cymevan.karamtraining.TestSupport.idle;
import static com.cymevan.karamtraining.TestSupport.start;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules of the dialog library: dismissal stops the animation, and the dots turn the chosen way. */
@RunWith(RobolectricTestRunner.class)
public class DialogRulesTest {

    @Test
    public void dismissStopsTheAnimationAndTheNextShowStartsAfresh() {
        MainActivity activity = start();
        Dialog[] dialogs = {
                new DotsLoadingDialog.DotsDialogBuilder(activity).build(),
                new CircleProgressDialog.CircleDialogBuilder(activity).build(),
                new ImageSequenceDialog.ImageDialogBuilder(activity).setResourceIds(R.drawable.login, R.drawable.noimage1).build()};
        for (Dialog dialog : dialogs) {
            dialog.show();
            final View first = content(dialog);
            assertTrue(dialog + " animates", changesWithin(() -> drawing(first), 3000));
            dialog.dismiss();
            // The dismiss listener runs from the main looper; a frame already under way may still land.
            idle(200);
            // The image dialog also lets go of its frames, so its old view can't be drawn any more.
            assertTrue(dialog + " stopped", dialog instanceof ImageSequenceDialog || !changesWithin(() -> drawing(first), 700));

            dialog.show();
            final View second = content(dialog);
            assertNotSame(first, second);
            assertTrue(dialog + " animates again", changesWithin(() -> drawing(second), 3000));
            dialog.dismiss();
        }
    }

    @Test
    public void dotsTurnForwardOrInReverse() {
        MainActivity activity = start();
        int[] directions = {AnimationMode.DIRECTION_FORWARD, AnimationMode.DIRECTION_REVERSE};
        for (int i = 0; i < 2; i++) {
            DotsLoadingDialog dialog = new DotsLoadingDialog.DotsDialogBuilder(activity).setDirection(directions[i]).setFps(5).build();
            dialog.show();
            final View dots = content(dialog);
            int before = activeMark(dots);
            long end = System.currentTimeMillis() + 3000;
            while (activeMark(dots) == before && System.currentTimeMillis() < end) {
                pause(5);
            }
            // Twelve marks: the highlight moves on to the next ones, or back to the ones before.
            int step = (activeMark(dots) - before + 12) % 12;
            assertTrue("step " + step, i == 0 ? step >= 1 && step <= 3 : step >= 9 && step <= 11);
            dialog.dismiss();
        }
    }

    private static View content(Dialog dialog) {
        return ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** What the view draws, as Robolectric's canvas records it. */
    private static String drawing(View view) {
        ShadowCanvas shadow = shadowOf(canvasWith(view));
        StringBuilder drawn = new StringBuilder(shadow.getDescription());
        for (int i = 0; i < shadow.getLinePaintHistoryCount(); i++) {
            drawn.append(' ').append(shadow.getDrawnLine(i).paint.getColor());
        }
        for (int i = 0; i < shadow.getArcPaintHistoryCount(); i++) {
            drawn.append(' ').append(shadow.getDrawnArc(i).sweepAngle);
        }
        return drawn.toString();
    }

    /** The mark drawn in the default highlight color, white. */
    private static int activeMark(View dots) {
        ShadowCanvas canvas = shadowOf(canvasWith(dots));
        for (int i = 0; i < canvas.getLinePaintHistoryCount(); i++) {
            if (canvas.getDrawnLine(i).paint.getColor() == Color.WHITE) {
                return i;
            }
        }
        return -1;
    }

    private static Canvas canvasWith(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return canvas;
    }

    private static boolean changesWithin(Supplier<Object> state, long ms) {
        Object first = state.get();
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            pause(50);
            if (!first.equals(state.get())) {
                return true;
            }
        }
        return false;
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
