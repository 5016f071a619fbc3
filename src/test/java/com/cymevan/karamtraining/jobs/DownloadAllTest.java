/*
 * One test covers the drawer's download-all action and the offline lists it feeds. First it
 * occupies the request threads with calls to a silent local socket, then presses download and
 * frees the threads. The main looper is run by hand until the sync dialog closes. All nine tables
 * must then hold a JSON array. With the network off, each drawer list and a trainee list must show
 * the stored rows, including the training evaluation list reached after go_home.
 */
package com.cymevan.karamtraining.jobs;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.Network_Services.Karam_Main_Request;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.constants.AppUtils;
import com.cymevan.karamtraining.database_classes.Data_daowload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

import static com.cymevan.karamtraining.TestSupport.answerInto;
import static com.cymevan.karamtraining.TestSupport.click;
import static com.cymevan.karamtraining.TestSupport.clickDrawer;
import static com.cymevan.karamtraining.TestSupport.list;
import static com.cymevan.karamtraining.TestSupport.openList;
import static com.cymevan.karamtraining.TestSupport.pause;
import static com.cymevan.karamtraining.TestSupport.row;
import static com.cymevan.karamtraining.TestSupport.setConnected;
import static com.cymevan.karamtraining.TestSupport.snackbar;
import static com.cymevan.karamtraining.TestSupport.startAsTrainer;
import static com.cymevan.karamtraining.TestSupport.text;
import static com.cymevan.karamtraining.TestSupport.waitForList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's download keeps every list for offline use; offline, the lists come from it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadAllTest {
    /**
     * The table names are spelt as the app stores them, and storedTables checks each one.
     */
    private static final String[] TABLES = {"safetycheck", "attendance", "classroom", "toolbox", "sefetypledge",
            "training_evaluation", "medical_declaration", "practical_assessment", "trainee_feedback"};

    @Test
    public void downloadedListsAreShownOffline() throws Exception {
        final MainActivity activity = startAsTrainer();
        // Three requests to a port that never answers hold the three request threads until it
        // closes, so the nine lists queue and the last one's request goes out among the first. The
        // loading dialog must still close with the last answer to come.
        ServerSocket silent = new ServerSocket(0);
        for (int i = 0; i < 3; i++) {
            new Karam_Main_Request().make_asynk_get_req("http://127.0.0.1:" + silent.getLocalPort() + "/", answerInto(new String[1]));
        }
        // The pause lets the three requests take their threads before the download starts.
        pause(500);
        clickDrawer(activity, R.id.dwnld_btn);
        // Closing the socket ends the three held requests, which frees their threads for the
        // queued list requests.
        silent.close();
        Dialog sync = ShadowDialog.getLatestDialog();
        long end = System.currentTimeMillis() + 15000;
        // The looper is stepped one task at a time for up to 15 s, or until the sync dialog
        // closes.
        while (sync.isShowing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(TABLES.length, storedTables(activity));
        assertEquals("All Data Sync Offline.", snackbar(activity));

        // From here on the app must take every list from the download.
        setConnected(activity, false);
        // Eight drawer rows; the training evaluation list is checked separately at the end.
        int[] rows = {R.id.sfty_check, R.id.atndnc_shet, R.id.cls_sesn, R.id.tol_tlk, R.id.sfty_pldg,
                R.id.medicl_declrtn, R.id.prctcl_astmnt, R.id.feedbck_lay};
        View screen = null;
        for (int drawerRow : rows) {
            screen = openList(activity, drawerRow, 0);
            // Every stored list has three events, with 18021 first and Harbour Power Co as the
            // second client.
            assertEquals(3, list(screen).getCount());
            assertEquals("Event ID : 18021", text(row(screen, 0), R.id.tevent_tv));
            assertEquals("Client Name : Harbour Power Co", text(row(screen, 1), R.id.clnt_tv));
        }
        // The trainee list of an event comes with its stored row.
        click(row(screen, 1), R.id.view_btn);
        View trainees = waitForList(activity, 0);
        assertEquals("Trainee Feedback Trainee List", text(trainees, R.id.heading_tv));
        assertEquals("Trainee Name : Farhan Shaikh", text(row(trainees, 0), R.id.frm_dat_tv));

        clickDrawer(activity, R.id.trnig_evaltn);
        AppUtils.go_home(activity);
        // After go_home the training evaluation list is shown, read offline, with event 18023 in
        // its third row.
        screen = waitForList(activity, 0);
        assertEquals("Training Evaluation List", text(screen, R.id.heading_tv));
        assertEquals("Event ID : 18023", text(row(screen, 2), R.id.tevent_tv));
    }

    /** How many of the nine tables hold a downloaded list. */
    private static int storedTables(MainActivity activity) {
        Data_daowload store = new Data_daowload(activity).open();
        int stored = 0;
        for (String table : TABLES) {
            Cursor c = store.getAllData(table);
            // A table counts only if its first row's first column starts with "[", and an empty
            // table counts 0.
            stored += c.moveToFirst() && c.getString(0).startsWith("[") ? 1 : 0;
            c.close();
        }
        store.close();
        return stored;
    }
}
