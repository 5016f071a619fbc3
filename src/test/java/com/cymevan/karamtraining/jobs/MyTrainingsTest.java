/*
 * Opens My trainings from the drawer as a trainer and waits until the portal's events fill the
 * list. It checks the labelled fields of the first row. It then opens the search field from its
 * hint, types a client name to filter, and clears the text to bring all the events back.
 */
package com.cymevan.karamtraining.jobs;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.fragments.My_trainings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.cymevan.karamtraining.TestSupport.click;
import static com.cymevan.karamtraining.TestSupport.clickDrawer;
import static com.cymevan.karamtraining.TestSupport.idle;
import static com.cymevan.karamtraining.TestSupport.shown;
import static com.cymevan.karamtraining.TestSupport.startAsTrainer;
import static com.cymevan.karamtraining.TestSupport.text;
import static com.cymevan.karamtraining.TestSupport.type;
import static com.cymevan.karamtraining.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The drawer's My trainings row lists the user's events from the portal, with a filter. */
@RunWith(RobolectricTestRunner.class)
public class MyTrainingsTest {

    @Test
    public void trainerSeesTheirEventsAndFiltersThem() {
        MainActivity activity = startAsTrainer();
        clickDrawer(activity, R.id.my_training);
        assertTrue(shown(activity) instanceof My_trainings);
        View screen = shown(activity).getView();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.srch_list);
        // The adapter is null until the portal answers. The count of 3 is the number of events
        // this trainer has.
        waitFor("the trainer's events", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        // Idling lets the RecyclerView lay out its rows; getChildAt(0) has nothing to return until
        // a row is attached.
        idle(100);
        View first = list.getChildAt(0);
        assertEquals("Id : 18021", text(first, R.id.id_tv));
        assertEquals("Status : Completed", text(first, R.id.status_tv));
        assertEquals("Client : Skyline Towers Ltd", text(first, R.id.client_tv));
        assertEquals("Location : Plot 12, MIDC Bhosari, Pune", text(first, R.id.loc_tv));
        assertEquals("From : 04-03-2024", text(first, R.id.frm_dt_tv));
        assertEquals("To : 06-03-2024", text(first, R.id.to_dt_tv));

        // The search field is hidden behind a hint until the hint is clicked.
        click(screen, R.id.search_hint);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.search_view).getVisibility());
        // "Harbour" matches the client Harbour Power & Light Co, and only event 18022 has that
        // client.
        type(screen, R.id.search_src_text, "Harbour");
        // Idling lets the list rebind before row 0 is read; the count itself comes from the
        // adapter.
        idle(100);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Id : 18022", text(list.getChildAt(0), R.id.id_tv));
        // Clearing the text restores all three events. No idle is needed, since only the adapter's
        // count is read.
        type(screen, R.id.search_src_text, "");
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
