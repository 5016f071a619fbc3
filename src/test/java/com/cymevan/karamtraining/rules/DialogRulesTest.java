package com.cymevan.karamtraining.rules;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;

import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import app.dialog.AnimationMode;
import app.dialog.CircleProgressDialog;
import app.dialog.DotsLoadingDialog;
import app.dialog.ImageSequenceDialog;

import static com.cymevan.karamtraining.FormSupport.activeMark;
import static com.cymevan.karamtraining.FormSupport.changesWithin;
import static com.cymevan.karamtraining.FormSupport.content;
import static com.cymevan.karamtraining.FormSupport.drawing;
import static com.cymevan.karamtraining.TestSupport.idle;
import static com.cymevan.karamtraining.TestSupport.pause;
import static com.cymevan.karamtraining.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** Rules of the dialog library: dismissal stops the animation, and the dots turn the chosen way. */
@RunWith(RobolectricTestRunner.class)
public class DialogRulesTest {

    @Test
    public void dismissStopsTheAnimationAndTheNextShowStartsAfresh() {
        for (Dialog dialog : dialogs(start())) {
            dialog.show();
            final View first = content(dialog);
            assertTrue(dialog + " animates", changesWithin(() -> described(first), 3000));
            dialog.dismiss();
            // The dismiss listener runs from the main looper; a frame already under way may still land.
            idle(200);
            // The image dialog also lets go of its frames, so its old view can't be drawn any more.
            assertTrue(dialog + " stopped", dialog instanceof ImageSequenceDialog || !changesWithin(() -> described(first), 700));

            dialog.show();
            final View second = content(dialog);
            assertNotSame(first, second);
            assertTrue(dialog + " animates again", changesWithin(() -> described(second), 3000));
            dialog.dismiss();
        }
    }

    /** A second show() keeps one timer, whose ticks wait for the main thread; dismiss stops it. */
    @Test
    public void aSecondShowKeepsOneTimerWhoseTicksRunOnTheMainThread() {
        for (Dialog dialog : dialogs(start())) {
            long timers = timerThreads();
            dialog.show();
            dialog.show();
            final View view = content(dialog);
            String before = described(view);
            pause(500);
            assertEquals(dialog + " drawn off the main thread", before, described(view));
            assertTrue(dialog + " animates", changesWithin(() -> described(view), 3000));
            dialog.dismiss();
            idle(500);
            assertTrue(dialog + " left a timer", timerThreads() <= timers);
        }
    }

    /** One dialog of each kind, built with its defaults. */
    private static Dialog[] dialogs(MainActivity activity) {
        return new Dialog[] {
                new DotsLoadingDialog.DotsDialogBuilder(activity).build(),
                new CircleProgressDialog.CircleDialogBuilder(activity).build(),
                new ImageSequenceDialog.ImageDialogBuilder(activity).setResourceIds(R.drawable.login, R.drawable.noimage1).build()};
    }

    @Test
    public void dotsTurnForwardOrInReverse() {
        MainActivity activity = start();
        int[] directions = {AnimationMode.DIRECTION_FORWARD, AnimationMode.DIRECTION_REVERSE};
        for (int i = 0; i < 2; i++) {
            DotsLoadingDialog dialog = new DotsLoadingDialog.DotsDialogBuilder(activity).setDirection(directions[i]).setFps(5).build();
            dialog.show();
            final View dots = content(dialog);
            // The highlighted mark is drawn in the default highlight color, white.
            int before = activeMark(dots, Color.WHITE);
            long end = System.currentTimeMillis() + 3000;
            while (activeMark(dots, Color.WHITE) == before && System.currentTimeMillis() < end) {
                idle(5);
            }
            // Twelve marks: the highlight moves on to the next ones, or back to the ones before.
            int step = (activeMark(dots, Color.WHITE) - before + 12) % 12;
            assertTrue("step " + step, i == 0 ? step >= 1 && step <= 3 : step >= 9 && step <= 11);
            dialog.dismiss();
        }
    }

    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** What the view draws, as Robolectric's canvas records it, with its lines' colours and arcs' sweeps. */
    private static String described(View view) {
        ShadowCanvas shadow = drawing(view);
        StringBuilder drawn = new StringBuilder(shadow.getDescription());
        for (int i = 0; i < shadow.getLinePaintHistoryCount(); i++) {
            drawn.append(' ').append(shadow.getDrawnLine(i).paint.getColor());
        }
        for (int i = 0; i < shadow.getArcPaintHistoryCount(); i++) {
            drawn.append(' ').append(shadow.getDrawnArc(i).sweepAngle);
        }
        return drawn.toString();
    }
}
