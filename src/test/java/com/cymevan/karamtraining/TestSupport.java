package com.cymevan.karamtraining;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import stubs.portal.PortalServer;

import static org.junit.Assert.fail;

/**
 * Starts the app as its user does, against the portal stand-in, and waits for the answers that
 * come back on the main thread.
 */
public final class TestSupport {
    public static final String TRAINER_ID = "1", TRAINER_NAME = "Ravi Kumar";
    public static final String COORDINATOR_ID = "3", COORDINATOR_NAME = "Priya Mehta";

    private TestSupport() {
    }

    /** MainActivity as a new user sees it: logged out, Home shown. */
    public static MainActivity start() {
        PortalServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(300);
        return activity;
    }

    /** MainActivity with a remembered login, as the app keeps it in its preferences. */
    public static MainActivity startAs(String userId, String userName, String userType) {
        RuntimeEnvironment.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE).edit()
                .putBoolean("LoggedIn", true).putString("user_id", userId).putString("user_name", userName)
                .putString("user_type", userType).commit();
        return start();
    }

    public static MainActivity startAsTrainer() {
        return startAs(TRAINER_ID, TRAINER_NAME, "t");
    }

    /** Runs the main looper until done holds; network answers arrive from other threads. */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            pause(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Runs the main looper for about ms milliseconds. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            ShadowLooper.idleMainLooper();
            pause(20);
        } while (System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
    }

    /** The fragment shown in MainActivity's container. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(MainActivity activity) {
        activity.getFragmentManager().executePendingTransactions();
        return (T) activity.getFragmentManager().findFragmentById(R.id.frgmnt_lay);
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** The text of the newest Snackbar shown in the activity, or null. */
    public static String snackbar(Activity activity) {
        ShadowLooper.idleMainLooper();
        TextView found = newest(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text, null);
        return found == null ? null : found.getText().toString();
    }

    private static TextView newest(View view, int id, TextView found) {
        if (view.getId() == id) {
            found = (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found = newest(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
        return found;
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
