/*
 * Posts a safety check or an attendee straight to the portal's API, then opens View_fragment for
 * event 23 and reads the table's texts in order. openTable finds event 23's row in the named list
 * and passes it, with frag_id, in the fragment's arguments. It then polls the table's views until
 * the row carrying a unique mark appears. With a null mark it pops the fragment at once, checking
 * that an answer arriving after the fragment is gone causes no failure. Each test then checks the
 * table's layout by fixed offsets from the mark.
 */
package com.cymevan.karamtraining.jobs;

import android.os.Bundle;

import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.fragments.View_fragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.cymevan.karamtraining.TestSupport.idle;
import static com.cymevan.karamtraining.TestSupport.portalList;
import static com.cymevan.karamtraining.TestSupport.post;
import static com.cymevan.karamtraining.TestSupport.startAsTrainer;
import static com.cymevan.karamtraining.TestSupport.texts;
import static com.cymevan.karamtraining.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * View_fragment draws an event's safety checks (frag_id 1) or attendees (frag_id 2) as a
 * table from the portal's view_*_api.php answers. Nothing in the app opens it, so the test adds it
 * the way MainActivity.add_fragment adds fragments, with the event row of the portal's list.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewTableTest {

    @Test
    public void safetyCheckTableShowsWhatWasPosted() throws Exception {
        MainActivity activity = startAsTrainer();
        // The nanoTime suffix makes the text unique, so indexOf finds this post's entry among the
        // ones left by earlier runs.
        String work = "Scaffold erection " + System.nanoTime();
        post(activity, "https://www.training.example/api/add_event_data_safety", "event_id", "23",
                "sub_work_activity", work, "hazards", "Fall of person,Falling objects", "effect", "Guard rails",
                "risk_evaluation_l", "3", "risk_evaluation_s", "4", "risk_evaluation_rl", "12",
                "risk_control_additional", "Safety net,Harness", "risk_control_l", "1", "risk_control_s", "4",
                "risk_control_rl", "4", "risk_control_level", "Acceptable", "risk_control_remarks", "Checked by supervisor");

        // Event 23's safety-check list supplies the event row that the table's header is drawn
        // from.
        List<String> table = openTable(activity, 1, "get_data_safety_check", work);
        assertEquals("Training Detail", table.get(0));
        assertTrue(table.containsAll(List.of("Metro Rail Works", "Depot 2, Andheri East, Mumbai", "18023", "Ravi Kumar")));
        // The entry line sits two texts before the sub work activity, which is why it is located
        // by counting back from the unique text.
        int entry = table.indexOf(work) - 2;
        // The entry line must hold a number and a timestamp in the form yyyy-MM-dd HH:mm:ss.
        assertTrue(table.get(entry), table.get(entry).matches("Entry : \\d+, Time : \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The lists become numbered rows, and L, S and R L share a row of titles and one of values.
        assertEquals(List.of("Hazards", "0. Fall of person", "1. Falling objects", "Existing control measures already in place",
                "0. Guard rails", "L", "S", "R L", "3", "4", "12", "Additional control measures", "0. Safety net", "1. Harness",
                "L", "S", "R L", "1", "4", "4", "Risk Level to acceptance level", "Acceptable", "Remarks", "Checked by supervisor"),
                table.subList(entry + 3, entry + 27));
    }

    @Test
    public void attendanceTableShowsWhatWasPosted() throws Exception {
        MainActivity activity = startAsTrainer();
        // The nanoTime suffix makes the name unique, so indexOf lands on this attendee.
        String trainee = "Vikram Joshi " + System.nanoTime();
        post(activity, "https://www.training.example/api/add_attandance_sheet_post", "event_id", "23",
                "trainee_name", trainee, "organisation", "Metro Rail Works", "employee_id", "MR-118", "designation", "Rigger",
                "qualification", "ITI", "dob", "12-08-1994", "blood_group", "B+", "adharno", "123412341234",
                "mobile_number", "9820012345", "emergency_number", "9820054321", "email_id", "vikram@metro.example");

        List<String> table = openTable(activity, 2, "get_all_attandance_sheet", trainee);
        int name = table.indexOf(trainee);
        // Four texts before the name is the serial line with its time.
        assertTrue(table.get(name - 4).matches("Sr. No : \\d+, Time : .+"));
        assertEquals("KTC Trainee ID", table.get(name - 3));
        // Three texts before the name is the trainee id title, and two before is the id itself, KT
        // followed by four digits.
        assertTrue(table.get(name - 2).matches("KT\\d{4}"));
        // The 28 texts from the name's title onward end with three day columns and three Add
        // buttons.
        assertEquals(List.of("Name of Trainee", trainee, "Organisation (Parent Company)", "Metro Rail Works", "Employee ID", "MR-118",
                "Designation", "Rigger", "Qualification", "ITI", "DOB", "12-08-1994", "Blood Group", "B+",
                "Aadhaar Card No.", "123412341234", "Mobile Number", "9820012345", "Emergency Contact Number", "9820054321",
                "Email id", "vikram@metro.example", "Day 1", "Day 2", "Day 3", "Add", "Add", "Add"), table.subList(name - 1, name + 27));
    }

    /**
     * This test passes if nothing throws while each table's answer arrives after the table has
     * been removed.
     */
    @Test
    public void tableClosedBeforeItsAnswerComes() throws Exception {
        MainActivity activity = startAsTrainer();
        openTable(activity, 1, "get_data_safety_check", null);
        openTable(activity, 2, "get_all_attandance_sheet", null);
    }

    /**
     * Adds View_fragment for event 23's row of the named list and waits for the row holding mark;
     * with no mark, goes back at once and lets the answer come.
     */
    private static List<String> openTable(MainActivity activity, int fragId, String list, String mark) throws Exception {
        // The list comes from the portal for user 1 as a trainer; event 23 must be in it.
        JSONArray events = portalList("https://www.training.example/kots/api/" + list + "?user_id=1&usertype=t");
        JSONObject event = null;
        // The loop keeps the last row whose event_id is 23; with no such row, event stays null and
        // event.toString() throws.
        for (int i = 0; i < events.length(); i++) {
            if (events.getJSONObject(i).getString("event_id").equals("23")) {
                event = events.getJSONObject(i);
            }
        }
        // frag_id chooses which table is drawn, and pos_json carries the event row as text.
        Bundle args = new Bundle();
        args.putInt("frag_id", fragId);
        args.putString("pos_json", event.toString());
        View_fragment table = new View_fragment();
        table.setArguments(args);
        // Adding to the back stack lets popBackStackImmediate take the fragment away again, and
        // commitAllowingStateLoss skips the state check.
        activity.getFragmentManager().beginTransaction().add(MainActivity.fragContainer, table).addToBackStack(null)
                .commitAllowingStateLoss();
        if (mark == null) {
            activity.getFragmentManager().popBackStackImmediate();
            // The long idle gives the pending answer time to come back after the fragment is gone.
            idle(1000);
            return null;
        }
        final List<String> texts = new ArrayList<>();
        waitFor("the table", () -> {
            // Every poll reads the table afresh, so the list is cleared first to stop texts from
            // piling up.
            texts.clear();
            // The view is null until the fragment's view is created, and then nothing is read.
            if (table.getView() != null) {
                texts(table.getView().findViewById(R.id.main_tbl), texts);
            }
            return texts.contains(mark);
        });
        return texts;
    }
}
