/*
 * Drives one trainer session end to end on event 23: raising its trainee limit through a dialog,
 * enrolling trainees through the form and signature step until the limit is reached, editing an
 * attendee from the attendance web page, and raising the limit again while leaving the list. The
 * list row and item JSON for event 23 are read before and after each step, and the stored
 * attendees are checked through attendees. The steps must run in this order, because the
 * enrolments fill the limit set first and the edit reuses the last stored attendee.
 */
package com.cymevan.karamtraining.jobs;

import android.os.Environment;
import android.view.View;
import android.widget.Spinner;

import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.TestSupport;
import com.cymevan.karamtraining.fragments.Add_fragment;
import com.cymevan.karamtraining.fragments.Signature_fragment;
import com.cymevan.karamtraining.fragments.Web_view;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.cymevan.karamtraining.FormSupport.callPage;
import static com.cymevan.karamtraining.FormSupport.pickDate;
import static com.cymevan.karamtraining.FormSupport.sign;
import static com.cymevan.karamtraining.FormSupport.takePhoto;
import static com.cymevan.karamtraining.TestSupport.click;
import static com.cymevan.karamtraining.TestSupport.clickDrawer;
import static com.cymevan.karamtraining.TestSupport.item;
import static com.cymevan.karamtraining.TestSupport.portalList;
import static com.cymevan.karamtraining.TestSupport.row;
import static com.cymevan.karamtraining.TestSupport.shown;
import static com.cymevan.karamtraining.TestSupport.snackbar;
import static com.cymevan.karamtraining.TestSupport.startAsTrainer;
import static com.cymevan.karamtraining.TestSupport.text;
import static com.cymevan.karamtraining.TestSupport.type;
import static com.cymevan.karamtraining.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The number of trainees, new trainees with photo and signature up to that limit, and the
 * edit of an attendee.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    /**
     * Runs before every test, ahead of any activity start.
     */
    @Before
    public void grantPermissions() {
        TestSupport.grantPermissions();
    }

    @Test
    public void trainerSetsTheNumberOfTraineesAddsTraineesUpToTheLimitAndEditsOne() throws Exception {
        final MainActivity activity = startAsTrainer();
        clickDrawer(activity, R.id.atndnc_shet);
        // before is the row's view_count, which the later checks treat as the number of attendees
        // already stored: two enrolments bring the table to before + 2.
        int before = Integer.parseInt(item(activity, "23").getString("view_count"));

        click(row(activity, "23"), R.id.add_trainee_btn);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Typing before + 1 and pressing increase once asks for before + 2. For example, 5
        // attendees gives a typed 6 and a limit of 7, which is exactly room for the two enrolments
        // below.
        type(dialog, R.id.number_edt, String.valueOf(before + 1));
        click(dialog, R.id.increase_btn);
        click(dialog, R.id.ok_btn);
        final String limit = String.valueOf(before + 2);
        // The new limit arrives asynchronously, so the item is read again until its no_of_trainee
        // matches; only then is the row's button text checked.
        waitFor("the new limit in the list", () -> limit.equals(item(activity, "23").optString("no_of_trainee")));
        assertEquals(limit, text(row(activity, "23"), R.id.add_trainee_btn));
        assertEquals("Number of trainees set to " + limit + ".", snackbar(activity));

        click(row(activity, "23"), R.id.add_btn);
        waitFor("the trainee form", () -> shown(activity) instanceof Add_fragment);
        View form = shown(activity).getView();
        assertEquals("Metro Rail Works", text(form, R.id.cmpny_nam));
        // The company comes from the event and is locked, so fill never types it.
        assertFalse(form.findViewById(R.id.cmpny_nam).isEnabled());
        assertEquals("Metro Infra", text(form, R.id.prnt_cmpny));
        enrol(activity, form, "Kiran Rao");
        // After a saved enrolment the name is cleared but the company stays, so the next trainee
        // goes in on the same form.
        assertEquals("", text(form, R.id.tr_nam));
        assertEquals("Metro Rail Works", text(form, R.id.cmpny_nam));
        enrol(activity, form, "Vijay Nair");

        JSONArray stored = attendees("23");
        // The two enrolments take the table to exactly the limit, which is what makes the third
        // attempt below fail.
        assertEquals(before + 2, stored.length());
        JSONObject last = stored.getJSONObject(stored.length() - 1);
        assertEquals("Vijay Nair", last.getString("trainee"));
        assertEquals("Metro Rail Works", last.getString("organisation"));
        // pickDate's month 4 is stored as 05, since Android date pickers count months from zero;
        // setSelection(3) in fill is stored as B+.
        assertEquals("12-05-1990", last.getString("dob"));
        assertEquals("B+", last.getString("blood_group"));
        // Records are stored in enrolment order, so the first trainee is second to last.
        assertEquals("Kiran Rao", stored.getJSONObject(stored.length() - 2).getString("trainee"));

        // The event is full: a third trainee is refused, and the list hides the add button.
        fill(form, "Sunil Joshi");
        click(form, R.id.atnds_sbmit);
        // The refused trainee leaves the form open rather than moving to the signature step.
        assertTrue(shown(activity) instanceof Add_fragment);
        assertEquals("You can not add more trainee because trainee limit exceeds.", snackbar(activity));
        clickDrawer(activity, R.id.atndnc_shet);
        // Returning to the list reloads the row; once view_count equals the limit the event counts
        // as full.
        waitFor("the list again", () -> item(activity, "23").optString("view_count").equals(limit));
        assertEquals(View.GONE, row(activity, "23").findViewById(R.id.add_btn).getVisibility());

        // An edit of one of its attendees adds no trainee: it is sent though the event is full.
        click(row(activity, "23"), R.id.view_btn);
        waitFor("the attendance page", () -> shown(activity) instanceof Web_view);
        // attendant_id is the number left after the first two characters of ktc_trainee_id. The
        // other fields are copied from the stored record, so the update changes only what the form
        // alters.
        JSONObject edit = new JSONObject().put("attendant_id", Integer.parseInt(last.getString("ktc_trainee_id").substring(2)))
                .put("event_id", "23").put("trainee_name", last.getString("trainee"))
                .put("parent_company", "Metro Infra").put("account", "Metro Rail Mumbai");
        for (String key : new String[]{"organisation", "adharno", "employee_id", "designation", "qualification", "dob",
                "blood_group", "mobile_number", "emergency_number", "email_id"}) {
            edit.put(key, last.getString(key));
        }
        // The page's EDIT call, with the record as JSON, is what opens the trainee form in update
        // mode.
        callPage(((Web_view) shown(activity)).mWebView, "EDIT", edit.toString());
        waitFor("the edit form", () -> shown(activity) instanceof Add_fragment);
        form = shown(activity).getView();
        assertEquals("Vijay Nair", text(form, R.id.tr_nam));
        // MR-10 comes from fill: "MR-" plus the length of "Vijay Nair", which is 10.
        assertEquals("MR-10", text(form, R.id.emp_id));
        assertEquals("Update", text(form, R.id.atnds_sbmit));
        assertEquals("B+", ((Spinner) form.findViewById(R.id.bld_grp)).getSelectedItem());
        type(form, R.id.dsigntn, "Site Supervisor");
        click(form, R.id.atnds_sbmit);

        // Unlike a new trainee, an update skips the signature step and returns straight to the web
        // page.
        waitFor("the update's answer", () -> shown(activity) instanceof Web_view);
        assertEquals("Attendance updated.", snackbar(activity));
        stored = attendees("23");
        // The count is unchanged. Only the designation differs, and the organisation is kept.
        assertEquals(before + 2, stored.length());
        assertEquals("Site Supervisor", stored.getJSONObject(stored.length() - 1).getString("designation"));
        assertEquals("Metro Rail Works", stored.getJSONObject(stored.length() - 1).getString("organisation"));

        // The user goes Home before the number's answer comes; the answer is still shown.
        clickDrawer(activity, R.id.atndnc_shet);
        click(row(activity, "23"), R.id.add_trainee_btn);
        dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog opens on the current limit, before + 2, so one increase asks for before + 3.
        click(dialog, R.id.increase_btn);
        dialog.findViewById(R.id.ok_btn).performClick();
        // Home is chosen straight after ok, before the answer arrives.
        clickDrawer(activity, R.id.home);
        waitFor("the answer", () -> ("Number of trainees set to " + (before + 3) + ".").equals(snackbar(activity)));
    }

    /**
     * Every field except the name gets a fixed value; the employee id is built from the name's
     * length, so the two enrolled names give different ids.
     */
    private static void fill(View form, String name) {
        type(form, R.id.tr_nam, name);
        type(form, R.id.adhar_no, "123412341234");
        type(form, R.id.emp_id, "MR-" + name.length());
        type(form, R.id.dsigntn, "Technician");
        type(form, R.id.qulfctn, "Diploma");
        type(form, R.id.mobl_no, "9820000001");
        type(form, R.id.emergncy_mob, "9820000002");
        type(form, R.id.email_id, "trainee@metro.example");
        pickDate(form, R.id.dobtv, 1990, 4, 12);
        ((Spinner) form.findViewById(R.id.bld_grp)).setSelection(3);
    }

    /** Fills the trainee form, then the signature step with a photo, and uploads; back on the form. */
    private static void enrol(final MainActivity activity, View form, String name) throws Exception {
        fill(form, name);
        click(form, R.id.atnds_sbmit);
        waitFor("the signature step", () -> shown(activity) instanceof Signature_fragment);

        View step = shown(activity).getView();
        click(step, R.id.sign_sbmit);
        // Submitting before a photo exists is refused with this prompt, and the step stays open.
        assertEquals("Please Capture a Photo", snackbar(activity));
        // The photo is written under the Field_Training folder on external storage.
        takePhoto(activity, step, R.id.camera_smile, new File(Environment.getExternalStorageDirectory(), "Field_Training"));
        assertEquals(View.VISIBLE, step.findViewById(R.id.photo_img).getVisibility());
        sign(step, R.id.sign_here);
        click(step, R.id.sign_sbmit);
        waitFor("the form again", () -> shown(activity) instanceof Add_fragment);
        // This snackbar comes after a photo and a signature, and marks the return to the trainee
        // form.
        assertEquals("Attendance saved. 2 file(s) uploaded.", snackbar(activity));
    }

    /** The attendees the portal holds for an event, as its attendance table lists them. */
    private static JSONArray attendees(String eventId) throws Exception {
        // Reads the event's attendee list from the portal's attendance API.
        return portalList("https://portal.example/kots/view_attendance_api.php?event_id=" + eventId);
    }
}
