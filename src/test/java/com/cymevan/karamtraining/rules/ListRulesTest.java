package com.cymevan.karamtraining.rules;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.constants.AppUtils;
import com.cymevan.karamtraining.database_classes.Data_daowload;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import static com.cymevan.karamtraining.TestSupport.click;
import static com.cymevan.karamtraining.TestSupport.clickDrawer;
import static com.cymevan.karamtraining.TestSupport.idle;
import static com.cymevan.karamtraining.TestSupport.list;
import static com.cymevan.karamtraining.TestSupport.openList;
import static com.cymevan.karamtraining.TestSupport.row;
import static com.cymevan.karamtraining.TestSupport.shown;
import static com.cymevan.karamtraining.TestSupport.snackbar;
import static com.cymevan.karamtraining.TestSupport.startAs;
import static com.cymevan.karamtraining.TestSupport.startAsTrainer;
import static com.cymevan.karamtraining.TestSupport.text;
import static com.cymevan.karamtraining.TestSupport.type;
import static com.cymevan.karamtraining.TestSupport.waitFor;
import static com.cymevan.karamtraining.TestSupport.waitForList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The search filters of the record lists and My trainings, and where the record lists come from. */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {

    @Test
    public void recordListFiltersMatchTheirFieldsIgnoringCase() {
        MainActivity activity = startAsTrainer();
        View screen = openList(activity, R.id.tol_tlk, 0);
        // kots id, from date, to date, client, training type (the record lists job test filters by it)
        // and trainer; the co-trainer is not searched.
        assertFilter(screen, "18023", "Event ID : 18023");
        assertFilter(screen, "13-05", "Event ID : 18022");
        assertFilter(screen, "22-01-2030", "Event ID : 18023");
        assertFilter(screen, "SKYLINE", "Event ID : 18021");
        assertFilter(screen, "anil", "Event ID : 18022");
        assertFilter(screen, "no such event");
        assertFilter(screen, "", "Event ID : 18021", "Event ID : 18022", "Event ID : 18023");

        // A trainee list of an evaluation (id 11) searches the trainee's name among its fields.
        clickDrawer(activity, R.id.trnig_evaltn);
        AppUtils.go_home(activity);
        click(row(waitForList(activity, 0), 0), R.id.view_btn);
        screen = waitForList(activity, 0);
        assertFilter(screen, "MANOJ", "Event ID : 18021");
        assertEquals("Trainee Name : Manoj Yadav", text(row(screen, 0), R.id.frm_dat_tv));

        // The other trainee lists (ids 12 to 14) search the trainee's shown id too.
        click(row(openList(activity, R.id.feedbck_lay, 0), 0), R.id.view_btn);
        screen = waitForList(activity, 0);
        assertFilter(screen, "kt0003", "Event ID : 18021");
        assertEquals("Trainee Name : Deepak Singh", text(row(screen, 0), R.id.frm_dat_tv));
    }

    @Test
    public void myTrainingsFilterMatchesIdDateStatusLocationAndClient() {
        MainActivity activity = startAsTrainer();
        clickDrawer(activity, R.id.my_training);
        View screen = shown(activity).getView();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.srch_list);
        waitFor("the trainer's events", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        String[][] cases = {{"23", "Id : 18023"}, {"13-05-2024", "Id : 18022"}, {"UPCOMING", "Id : 18023"},
                {"boisar", "Id : 18022"}, {"skyline towers", "Id : 18021"}};
        for (String[] c : cases) {
            type(screen, R.id.search_src_text, c[0]);
            idle(50);
            assertEquals(c[0], 1, list.getAdapter().getItemCount());
            assertEquals(c[0], c[1], text(list.getChildAt(0), R.id.id_tv));
        }
        type(screen, R.id.search_src_text, "completed");
        assertEquals(2, list.getAdapter().getItemCount());
        type(screen, R.id.search_src_text, "");
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void recordListsComeFromThePortalWhenConnectedAndFromTheStoreOtherwise() throws Exception {
        final MainActivity activity = startAsTrainer();
        Data_daowload store = new Data_daowload(activity).open();
        JSONArray toolbox = new JSONArray("[{\"event_id\":\"99\",\"kots_id_show\":\"18099\","
                + "\"client_name\":\"Stored Client\",\"from_date\":\"01-01-2024\",\"to_date\":\"02-01-2024\","
                + "\"training_type\":\"Work at Height\",\"trainer\":\"Ravi Kumar\",\"generated_by\":\"Priya Mehta\","
                + "\"view_count\":\"0\"}]");
        store.insert_data("toolbox", toolbox);
        // Attendance: an event with a trainee count but no view count, and one without a count.
        JSONObject noViews = new JSONObject(toolbox.getJSONObject(0).toString()).put("no_of_trainee", "3");
        noViews.remove("view_count");
        store.insert_data("attendance", new JSONArray().put(noViews).put(toolbox.getJSONObject(0)));
        store.close();

        View screen = openList(activity, R.id.tol_tlk, 0);
        assertFilter(screen, "", "Event ID : 18021", "Event ID : 18022", "Event ID : 18023");

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A network that is still connecting counts as not connected, as does no network at all.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        clickDrawer(activity, R.id.tol_tlk);
        screen = waitForList(activity, 0);
        assertFilter(screen, "", "Event ID : 18099");
        assertEquals("Client Name : Stored Client", text(row(screen, 0), R.id.clnt_tv));
        clickDrawer(activity, R.id.atndnc_shet);
        screen = waitForList(activity, 2);
        assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.add_btn).getVisibility());
        // The first row's view, recycled for the event without a count, shows no count.
        View recycled = list(screen).getAdapter().getView(1, row(screen, 0), list(screen));
        assertEquals(View.GONE, recycled.findViewById(R.id.add_trainee_btn).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(null);
        clickDrawer(activity, R.id.cls_sesn);
        assertEquals("Please Check Your Internet Connection.", snackbar(activity));
        assertNull(list(shown(activity).getView()).getAdapter());
    }

    @Test
    public void listClosedBeforeItsAnswerComes() {
        // A trainer without events goes Home at once; the portal's "no data" answer then finds no list.
        MainActivity activity = startAs("9", "New Trainer", "t");
        activity.findViewById(R.id.tol_tlk).performClick();
        clickDrawer(activity, R.id.home);
        idle(1000);
    }

    /** Types query into the list's search field; the rows left show these event ids, in order. */
    private static void assertFilter(View screen, String query, String... events) {
        click(screen, R.id.search_hint);
        type(screen, R.id.search_src_text, query);
        assertEquals(query, events.length, list(screen).getCount());
        for (int i = 0; i < events.length; i++) {
            assertEquals(query, events[i], text(row(screen, i), R.id.tevent_tv));
        }
    }
}
