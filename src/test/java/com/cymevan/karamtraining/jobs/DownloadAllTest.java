package com.cymevan.karamtraining.jobs;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.constants.AppUtils;
import com.cymevan.karamtraining.database_classes.Data_daowload;
import com.cymevan.karamtraining.fragments.All_list_fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import static com.cymevan.karamtraining.TestSupport.click;
import static com.cymevan.karamtraining.TestSupport.idle;
import static com.cymevan.karamtraining.TestSupport.shown;
import static com.cymevan.karamtraining.TestSupport.snackbar;
import static com.cymevan.karamtraining.TestSupport.startAsTrainer;
import static com.cymevan.karamtraining.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the drawer's download keeps every list for offline use; offline, the lists come from it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadAllTest {
    private static final String[] TABLES = {"safetycheck", "attendance", "classroom", "toolbox", "sefetypledge",
            "training_evaluation", "medical_declaration", "practical_assessment", "trainee_feedback"};

    @Test
    public void downloadedListsAreShownOffline() {
        final MainActivity activity = startAsTrainer();
        click(activity.findViewById(android.R.id.content), R.id.dwnld_btn);
        waitFor("the sync message", () -> "All Data Sync Offline.".equals(snackbar(activity)));
        waitFor("all nine lists stored", () -> storedTables(activity) == TABLES.length);

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        int[] rows = {R.id.sfty_check, R.id.atndnc_shet, R.id.cls_sesn, R.id.tol_tlk, R.id.sfty_pldg,
                R.id.medicl_declrtn, R.id.prctcl_astmnt, R.id.feedbck_lay};
        for (int row : rows) {
            click(activity.findViewById(android.R.id.content), row);
            ListView list = shownList(activity);
            assertEquals(3, list.getCount());
            assertEquals("Event ID : 18021", text(row(list, 0), R.id.tevent_tv));
            assertEquals("Client Name : Harbour Power Co", text(row(list, 1), R.id.clnt_tv));
        }
        // The trainee list of an event comes with its stored row.
        click(row(shownList(activity), 1), R.id.view_btn);
        ListView trainees = shownList(activity);
        assertEquals("Trainee Feedback Trainee List", text(shown(activity).getView(), R.id.heading_tv));
        assertEquals("Trainee Name : Farhan Shaikh", text(row(trainees, 0), R.id.frm_dat_tv));

        click(activity.findViewById(android.R.id.content), R.id.trnig_evaltn);
        AppUtils.go_home(activity);
        assertEquals("Training Evaluation List", text(shown(activity).getView(), R.id.heading_tv));
        assertEquals("Event ID : 18023", text(row(shownList(activity), 2), R.id.tevent_tv));
    }

    /** How many of the nine tables hold a downloaded list. */
    private static int storedTables(MainActivity activity) {
        Data_daowload store = new Data_daowload(activity).open();
        int stored = 0;
        for (String table : TABLES) {
            Cursor c = store.getAllData(table);
            stored += c.moveToFirst() && c.getString(0).startsWith("[") ? 1 : 0;
            c.close();
        }
        store.close();
        return stored;
    }

    private static ListView shownList(MainActivity activity) {
        idle(50);
        All_list_fragment fragment = shown(activity);
        return (ListView) fragment.getView().findViewById(R.id.list);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
