package com.cymevan.karamtraining.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.Models.Trainee_Model;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.constants.CameraActivity;
import com.cymevan.karamtraining.fragments.All_list_fragment;
import com.cymevan.karamtraining.fragments.Class_room_fragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import static com.cymevan.karamtraining.TestSupport.click;
import static com.cymevan.karamtraining.TestSupport.idle;
import static com.cymevan.karamtraining.TestSupport.shown;
import static com.cymevan.karamtraining.TestSupport.snackbar;
import static com.cymevan.karamtraining.TestSupport.startAsTrainer;
import static com.cymevan.karamtraining.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 11: classroom session, toolbox talk, method of instruction, medical upload and trainee
 * feedback, each opened from its record list, given photos from the camera screen and sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassroomFormsTest {

    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void classroomSessionUploadsTwoGroupPhotos() throws Exception {
        final MainActivity activity = startAsTrainer();
        final int before = count(openList(activity, R.id.cls_sesn, "21").getString("view_count"));
        View form = openEventForm(activity, "21");
        assertEquals("Add Classroom Session", text(form, R.id.title_tv));

        click(form, R.id.camera_smile);
        capture(activity);
        nextSecond();
        click(form, R.id.camera_smile);
        capture(activity);
        assertEquals(2, ((RecyclerView) form.findViewById(R.id.list)).getAdapter().getItemCount());

        click(form, R.id.sbmt_wbtn);
        waitFor("the portal's answer", () -> "Classroom session saved. 2 file(s) uploaded.".equals(snackbar(activity)));
        waitFor("the classroom list counting the new session", () -> viewCount(activity, "21") == before + 1);
    }

    @Test
    public void toolboxTalkAndSafetyPledgeSendOnePhotoAndTheirCheckbox() throws Exception {
        MainActivity activity = startAsTrainer();
        sendOnePhotoForm(activity, R.id.tol_tlk, "Add Toolbox Session", "TOOLBOX TALK DELIVERED", "Toolbox talk");
        sendOnePhotoForm(activity, R.id.sfty_pldg, "Add Method of Instruction", "SAFETY PLEDGE TAKEN", "Method of instruction");
    }

    @Test
    public void medicalUploadSendsTwoPhotosOfOneTrainee() throws Exception {
        final MainActivity activity = startAsTrainer();
        final int before = count(trainee(openList(activity, R.id.medicl_declrtn, "22"), "4").getString("view_count"));
        View form = openTraineeForm(activity, "22", "4");
        assertEquals("Upload Medical", text(form, R.id.title_tv));

        click(form, R.id.camera_smile);
        capture(activity);
        nextSecond();
        click(form, R.id.camera_smile);
        capture(activity);

        click(form, R.id.sbmt_wbtn);
        waitFor("the portal's answer", () -> "Medical declaration saved. 2 file(s) uploaded.".equals(snackbar(activity)));
        waitFor("the medical list counting the upload", () -> traineeCount(activity, "22", "4") == before + 1);
        assertEquals("0", trainee(row(activity, "22"), "4").getString("verification_status"));
    }

    @Test
    public void traineeFeedbackSendsPhotoAndCollectedMark() throws Exception {
        final MainActivity activity = startAsTrainer();
        final int before = count(trainee(openList(activity, R.id.feedbck_lay, "21"), "2").getString("view_count"));
        View form = openTraineeForm(activity, "21", "2");
        assertEquals("Add Trainee Feedback", text(form, R.id.title_tv));
        assertEquals("FEEDBACK COLLECTED", text(form, R.id.check_bx));

        click(form, R.id.camera_smile);
        capture(activity);
        assertNotNull(((ImageView) form.findViewById(R.id.photo_img)).getDrawable());
        ((CheckBox) form.findViewById(R.id.check_bx)).setChecked(true);

        click(form, R.id.sbmt_wbtn);
        waitFor("the portal's answer", () -> "Trainee feedback saved. 1 file(s) uploaded.".equals(snackbar(activity)));
        waitFor("the feedback list counting the trainee's feedback", () -> traineeCount(activity, "21", "2") == before + 1);
    }

    /** A form of the event list that takes one photo and a checkbox, sent for event 21. */
    private static void sendOnePhotoForm(final MainActivity activity, int drawerRow, String title, String checkLabel,
                                         final String record) throws Exception {
        final int before = count(openList(activity, drawerRow, "21").getString("view_count"));
        View form = openEventForm(activity, "21");
        assertEquals(title, text(form, R.id.title_tv));
        assertEquals(checkLabel, text(form, R.id.check_bx));

        click(form, R.id.camera_smile);
        capture(activity);
        ImageView photo = (ImageView) form.findViewById(R.id.photo_img);
        assertEquals(View.VISIBLE, photo.getVisibility());
        assertNotNull(photo.getDrawable());
        ((CheckBox) form.findViewById(R.id.check_bx)).setChecked(true);

        click(form, R.id.sbmt_wbtn);
        waitFor("the portal's answer", () -> (record + " saved. 1 file(s) uploaded.").equals(snackbar(activity)));
        waitFor("the list counting the new record", () -> viewCount(activity, "21") == before + 1);
    }

    /** Opens a record list from the drawer and returns the row of the event once it has come. */
    private static JSONObject openList(final MainActivity activity, int drawerRow, final String eventId) {
        click(activity.findViewById(android.R.id.content), drawerRow);
        waitFor("the record list", () -> row(activity, eventId) != null);
        return row(activity, eventId);
    }

    /** Presses the add button of the event's row and returns the form it opens. */
    private static View openEventForm(MainActivity activity, String eventId) {
        rowView(activity, eventId, R.id.add_btn).performClick();
        Fragment form = shown(activity);
        assertEquals(Class_room_fragment.class, form.getClass());
        return form.getView();
    }

    /** Presses the event's view button, then the trainee's add button, and returns the form. */
    private static View openTraineeForm(final MainActivity activity, String eventId, final String traineeId) {
        rowView(activity, eventId, R.id.view_btn).performClick();
        waitFor("the trainee list", () -> traineeRow(activity, traineeId) != null);
        traineeRow(activity, traineeId).findViewById(R.id.add_btn).performClick();
        Fragment form = shown(activity);
        assertEquals(Class_room_fragment.class, form.getClass());
        return form.getView();
    }

    /**
     * Answers the camera screen the form started as the camera does: a JPEG written under the
     * given name in the given folder, and RESULT_OK.
     */
    private static void capture(MainActivity activity) throws IOException {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(Class_room_fragment.GridViewDemo_ImagePath, started.intent.getStringExtra("path"));
        File photo = new File(started.intent.getStringExtra("path"), started.intent.getStringExtra("name"));
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, (x * 4) << 16 | (y * 5) << 8 | 0x60);
            }
        }
        ImageIO.write(image, "jpg", photo);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle(100);
    }

    /** Waits for the clock's next second: the camera's file names are stamped to the second. */
    private static void nextSecond() {
        SimpleDateFormat stamp = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String now = stamp.format(new Date());
        while (stamp.format(new Date()).equals(now)) {
            idle(50);
        }
    }

    /** The event's row in the record list shown, or null before the list has come. */
    private static JSONObject row(MainActivity activity, String eventId) {
        ListAdapter adapter = listAdapter(activity);
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof JSONObject && ((JSONObject) adapter.getItem(i)).optString("event_id").equals(eventId)) {
                return (JSONObject) adapter.getItem(i);
            }
        }
        return null;
    }

    private static View rowView(MainActivity activity, String eventId, int button) {
        ListView list = (ListView) shown(activity).getView().findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((JSONObject) list.getAdapter().getItem(i)).optString("event_id").equals(eventId)) {
                return list.getAdapter().getView(i, null, list).findViewById(button);
            }
        }
        throw new AssertionError("No row for event " + eventId);
    }

    private static View traineeRow(MainActivity activity, String traineeId) {
        ListAdapter adapter = listAdapter(activity);
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Trainee_Model && ((Trainee_Model) adapter.getItem(i)).getTrainee_id().equals(traineeId)) {
                return adapter.getView(i, null, (ListView) shown(activity).getView().findViewById(R.id.list));
            }
        }
        return null;
    }

    private static ListAdapter listAdapter(MainActivity activity) {
        Fragment fragment = shown(activity);
        return fragment instanceof All_list_fragment && fragment.getView() != null
                ? ((ListView) fragment.getView().findViewById(R.id.list)).getAdapter() : null;
    }

    private static JSONObject trainee(JSONObject row, String traineeId) throws JSONException {
        JSONArray trainees = row.getJSONArray("trainee_list");
        for (int i = 0; i < trainees.length(); i++) {
            if (trainees.getJSONObject(i).getString("trainee_id").equals(traineeId)) {
                return trainees.getJSONObject(i);
            }
        }
        throw new AssertionError("No trainee " + traineeId);
    }

    private static int viewCount(MainActivity activity, String eventId) {
        JSONObject row = row(activity, eventId);
        return row == null ? -1 : count(row.optString("view_count"));
    }

    private static int traineeCount(MainActivity activity, String eventId, String traineeId) {
        JSONObject row = row(activity, eventId);
        try {
            return row == null ? -1 : count(trainee(row, traineeId).getString("view_count"));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static int count(String viewCount) {
        return viewCount.isEmpty() ? 0 : Integer.parseInt(viewCount);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
