/*
 * Checks the first screen for a logged-out user and the start-up update check against the store
 * version. The update check is routed through a one-thread executor, installed before the activity
 * starts, so its completed-task count shows when the check has finished. When the installed
 * version equals the store's, no dialog appears. When the installed version is older, the dialog's
 * positive button opens the app's store page in a view intent.
 */
package com.cymevan.karamtraining.jobs;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.fragments.Home_fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static com.cymevan.karamtraining.TestSupport.idle;
import static com.cymevan.karamtraining.TestSupport.shown;
import static com.cymevan.karamtraining.TestSupport.start;
import static com.cymevan.karamtraining.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first screen (drawer, version, Home search form) and the update check against the store. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void opensWithDrawerVersionAndHomeSearchAndNoDialogForTheStoreVersion() {
        // The executor must be installed before start() so the check runs on it and can be
        // counted.
        ThreadPoolExecutor checks = startWatchingUpdateCheck();
        MainActivity activity = start();
        waitFor("the update check", () -> checks.getCompletedTaskCount() == 1);
        // The check's result is handled on the main looper, so a little idle time lets any dialog
        // appear before the test asserts there is none.
        idle(100);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The version label shows the installed versionName, which here equals the store's, so no
        // update is offered.
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.version_tv)).getText().toString());
        // With no user logged in, the greeting carries an empty name and the drawer offers Login.
        assertEquals("Hello, ", ((TextView) activity.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("Login", ((TextView) activity.findViewById(R.id.logn_tv)).getText().toString());
        assertTrue(shown(activity) instanceof Home_fragment);
        Spinner searchBy = (Spinner) activity.findViewById(R.id.spnr_srch);
        // The search spinner has four options; the first, KOTS ID, is selected and also serves as
        // the edit field's hint.
        assertEquals(4, searchBy.getCount());
        assertEquals("KOTS ID", searchBy.getSelectedItem());
        assertEquals("KOTS ID", ((TextView) activity.findViewById(R.id.ktc_id_edt)).getHint().toString());

        // The drawer of a logged-out user: Home and Login rows, the record rows hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.log_out).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.my_training).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.atndnc_shet).getVisibility());

        // Back with the drawer open on Home closes the drawer and leaves the app open.
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        // Back with the drawer open is expected only to close it; the activity must not finish,
        // and Home stays shown.
        activity.onBackPressed();
        assertTrue(!activity.isFinishing() && shown(activity) instanceof Home_fragment);
    }

    @Test
    public void anOlderInstalledVersionIsOfferedTheStorePage() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.cymevan.karamtraining").versionName = "0.9";
        ThreadPoolExecutor checks = startWatchingUpdateCheck();
        MainActivity activity = start();
        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Exactly one task went through the executor, so the dialog came from the single update
        // check.
        assertEquals(1, checks.getCompletedTaskCount());
        assertEquals("0.9", ((TextView) activity.findViewById(R.id.version_tv)).getText().toString());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Version 1.0 is available. Would you like to update?", shadowOf(dialog).getMessage().toString());
        // Drains the activities already started so that the next one read after the click is the
        // store intent.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the permission request of the start
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the click's startActivity run before the started intent is read.
        idle(50);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.cymevan.karamtraining&hl=en", store.getDataString());
    }

    /** The update check is the one AsyncTask of the start; its own executor tells when it is done. */
    private static ThreadPoolExecutor startWatchingUpdateCheck() {
        // One core thread, at most one thread and an unbounded queue, so tasks run one at a time
        // and getCompletedTaskCount counts each as it ends.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Makes Robolectric's paused AsyncTask run on this executor in place of its default one.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        return executor;
    }
}
