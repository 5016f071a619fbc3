package com.cymevan.karamtraining.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.constants.CameraActivity;
import com.cymevan.karamtraining.fragments.Add_fragment;
import com.cymevan.karamtraining.fragments.All_list_fragment;
import com.cymevan.karamtraining.fragments.Signature_fragment;
import com.cymevan.karamtraining.fragments.Web_view;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import static com.cymevan.karamtraining.TestSupport.click;
import static com.cymevan.karamtraining.TestSupport.idle;
import static com.cymevan.karamtraining.TestSupport.shown;
import static com.cymevan.karamtraining.TestSupport.snackbar;
import static com.cymevan.karamtraining.TestSupport.startAsTrainer;
import static com.cymevan.karamtraining.TestSupport.type;
import static com.cymevan.karamtraining.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: the number of trainees, new trainees with photo and signature, and the edit of an attendee. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void trainerSetsTheNumberOfTraineesAndAddsTwoTrainees() throws Exception {
        final MainActivity activity = startAsTrainer();
        click(activity.findViewById(android.R.id.content), R.id.atndnc_shet);
        int before = Integer.parseInt(item(activity, "23").getString("view_count"));

        click(row(activity, "23"), R.id.add_trainee_btn);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(dialog, R.id.number_edt, String.valueOf(before + 1));
        click(dialog, R.id.increase_btn);
        click(dialog, R.id.ok_btn);
        final String limit = String.valueOf(before + 2);
        waitFor("the new limit in the list", () -> limit.equals(item(activity, "23").optString("no_of_trainee")));
        assertEquals(limit, text(row(activity, "23"), R.id.add_trainee_btn));
        assertEquals("Number of trainees set to " + limit + ".", snackbar(activity));

        click(row(activity, "23"), R.id.add_btn);
        waitFor("the trainee form", () -> shown(activity) instanceof Add_fragment);
        View form = shown(activity).getView();
        assertEquals("Metro Rail Works", text(form, R.id.cmpny_nam));
        assertFalse(form.findViewById(R.id.cmpny_nam).isEnabled());
        assertEquals("Metro Infra", text(form, R.id.prnt_cmpny));
        enrol(activity, form, "Kiran Rao");
        assertEquals("", text(form, R.id.tr_nam));
        assertEquals("Metro Rail Works", text(form, R.id.cmpny_nam));
        enrol(activity, form, "Vijay Nair");

        JSONArray stored = attendees("23");
        assertEquals(before + 2, stored.length());
        JSONObject last = stored.getJSONObject(stored.length() - 1);
        assertEquals("Vijay Nair", last.getString("trainee"));
        assertEquals("Metro Rail Works", last.getString("organisation"));
        assertEquals("12-05-1990", last.getString("dob"));
        assertEquals("B+", last.getString("blood_group"));
        assertEquals("Kiran Rao", stored.getJSONObject(stored.length() - 2).getString("trainee"));
    }

    @Test
    public void editOfAnAttendeeUpdatesItOnThePortal() throws Exception {
        // A new process starts with no trainee limit read; the edit form keeps the one last read.
        Add_fragment.total_trainee = 0;
        final MainActivity activity = startAsTrainer();
        click(activity.findViewById(android.R.id.content), R.id.atndnc_shet);
        click(row(activity, "21"), R.id.view_btn);
        waitFor("the attendance page", () -> shown(activity) instanceof Web_view);
        int count = attendees("21").length();

        Object edit = shadowOf(((Web_view) shown(activity)).mWebView).getJavascriptInterface("EDIT");
        Method editClick = edit.getClass().getMethod("edit_click", String.class);
        editClick.setAccessible(true);
        editClick.invoke(edit, new JSONObject().put("attendant_id", "3").put("event_id", "21")
                .put("trainee_name", "Deepak Singh").put("organisation", "Kiran Scaffolding")
                .put("parent_company", "Kiran Group").put("account", "Kiran Pune").put("adharno", "456745674567")
                .put("employee_id", "KS-31").put("designation", "Rigger").put("qualification", "ITI")
                .put("dob", "02-08-1994").put("blood_group", "O+").put("mobile_number", "9822000003")
                .put("emergency_number", "9822000033").put("email_id", "deepak@kiran.example").toString());
        waitFor("the edit form", () -> shown(activity) instanceof Add_fragment);
        View form = shown(activity).getView();
        assertEquals("Update", text(form, R.id.atnds_sbmit));
        assertEquals("O+", ((Spinner) form.findViewById(R.id.bld_grp)).getSelectedItem());
        type(form, R.id.dsigntn, "Site Supervisor");
        click(form, R.id.atnds_sbmit);

        waitFor("the update's answer", () -> shown(activity) instanceof Web_view);
        assertEquals("Attendance updated.", snackbar(activity));
        JSONArray stored = attendees("21");
        assertEquals(count, stored.length());
        for (int i = 0; i < stored.length(); i++) {
            if (stored.getJSONObject(i).getString("ktc_trainee_id").equals("KT0003")) {
                assertEquals("Site Supervisor", stored.getJSONObject(i).getString("designation"));
                assertEquals("Kiran Scaffolding", stored.getJSONObject(i).getString("organisation"));
                return;
            }
        }
        fail("Attendee 3 is gone");
    }

    /** Fills the trainee form, then the signature step with a photo, and uploads; back on the form. */
    private static void enrol(final MainActivity activity, View form, String name) throws Exception {
        type(form, R.id.tr_nam, name);
        type(form, R.id.adhar_no, "123412341234");
        type(form, R.id.emp_id, "MR-" + name.length());
        type(form, R.id.dsigntn, "Technician");
        type(form, R.id.qulfctn, "Diploma");
        type(form, R.id.mobl_no, "9820000001");
        type(form, R.id.emergncy_mob, "9820000002");
        type(form, R.id.email_id, "trainee@metro.example");
        click(form, R.id.dobtv);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 4, 12);
        click(picker.getWindow().getDecorView(), android.R.id.button1);
        ((Spinner) form.findViewById(R.id.bld_grp)).setSelection(3);
        click(form, R.id.atnds_sbmit);
        waitFor("the signature step", () -> shown(activity) instanceof Signature_fragment);

        View step = shown(activity).getView();
        click(step, R.id.sign_sbmit);
        assertEquals("Please Capture a Photo", snackbar(activity));
        click(step, R.id.camera_smile);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
        File photo = new File(started.intent.getStringExtra("path"), started.intent.getStringExtra("name"));
        ImageIO.write(new BufferedImage(48, 64, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        idle(50);
        assertEquals(View.VISIBLE, step.findViewById(R.id.photo_img).getVisibility());
        View pad = ((ViewGroup) step.findViewById(R.id.sign_here)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 90, 50, 0));
        click(step, R.id.sign_sbmit);
        waitFor("the form again", () -> shown(activity) instanceof Add_fragment);
        assertEquals("Attendance saved. 2 file(s) uploaded.", snackbar(activity));
    }

    /** The record list, once the portal's answer fills it. */
    private static ListView list(MainActivity activity) {
        waitFor("the list", () -> shown(activity) instanceof All_list_fragment
                && ((ListView) shown(activity).getView().findViewById(R.id.list)).getCount() > 0);
        return shown(activity).getView().findViewById(R.id.list);
    }

    private static int position(ListView list, String eventId) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((JSONObject) list.getItemAtPosition(i)).optString("event_id").equals(eventId)) {
                return i;
            }
        }
        throw new AssertionError("No row for event " + eventId);
    }

    /** The row of an event, scrolled into view. */
    private static View row(MainActivity activity, String eventId) {
        ListView list = list(activity);
        int at = position(list, eventId);
        list.setSelection(at);
        idle(50);
        return list.getChildAt(at - list.getFirstVisiblePosition());
    }

    private static JSONObject item(MainActivity activity, String eventId) {
        ListView list = list(activity);
        return (JSONObject) list.getItemAtPosition(position(list, eventId));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The attendees the portal holds for an event, as its attendance table lists them. */
    private static JSONArray attendees(String eventId) throws Exception {
        try (InputStream in = new URL("https://portal.example/kots/view_attendance_api.php?event_id=" + eventId).openStream()) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
