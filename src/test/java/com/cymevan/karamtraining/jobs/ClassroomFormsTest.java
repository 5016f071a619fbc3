/*
 * Robolectric tests that drive the trainer's classroom-type forms from the navigation drawer. Each
 * test reads the event's or trainee's view_count from the list item first. It then opens the add
 * form through openEventForm or openTraineeForm, both of which insist the shown fragment is
 * exactly Class_room_fragment. Photos are attached through the camera helper into that fragment's
 * static image folder, and the form is submitted. The test then polls until the snackbar shows the
 * portal's message and the list's count has risen by exactly one.
 */
package com.cymevan.karamtraining.jobs;

import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.TestSupport;
import com.cymevan.karamtraining.fragments.Class_room_fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

import static com.cymevan.karamtraining.FormSupport.nextSecond;
import static com.cymevan.karamtraining.FormSupport.takePhoto;
import static com.cymevan.karamtraining.TestSupport.click;
import static com.cymevan.karamtraining.TestSupport.clickDrawer;
import static com.cymevan.karamtraining.TestSupport.count;
import static com.cymevan.karamtraining.TestSupport.item;
import static com.cymevan.karamtraining.TestSupport.row;
import static com.cymevan.karamtraining.TestSupport.shown;
import static com.cymevan.karamtraining.TestSupport.snackbar;
import static com.cymevan.karamtraining.TestSupport.startAsTrainer;
import static com.cymevan.karamtraining.TestSupport.text;
import static com.cymevan.karamtraining.TestSupport.trainee;
import static com.cymevan.karamtraining.TestSupport.traineeCount;
import static com.cymevan.karamtraining.TestSupport.traineeRow;
import static com.cymevan.karamtraining.TestSupport.viewCount;
import static com.cymevan.karamtraining.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Classroom session, toolbox talk, method of instruction, medical upload and trainee
 * feedback, each opened from its record list, given photos from the camera screen and sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassroomFormsTest {

    /**
     * Runs before every test, so each form starts with the permissions TestSupport grants.
     */
    @Before
    public void grantPermissions() {
        TestSupport.grantPermissions();
    }

    @Test
    public void classroomSessionUploadsTwoGroupPhotos() throws Exception {
        // Starts the main activity logged in as a trainer, as every test here does.
        final MainActivity activity = startAsTrainer();
        clickDrawer(activity, R.id.cls_sesn);
        // The count is taken before the form opens, so the final wait can require exactly one more
        // session than before.
        final int before = count(item(activity, "21").getString("view_count"));
        View form = openEventForm(activity, "21");
        assertEquals("Add Classroom Session", text(form, R.id.title_tv));

        photo(activity, form);
        // The clock is moved on a second between the two captures of the same form, as every
        // multi-photo flow here does.
        nextSecond();
        photo(activity, form);
        // Two captures make two entries in the form's photo list.
        assertEquals(2, ((RecyclerView) form.findViewById(R.id.list)).getAdapter().getItemCount());

        // Submitting starts the upload; the checks after it poll, because the answer arrives
        // asynchronously.
        click(form, R.id.sbmt_wbtn);
        waitFor("the portal's answer", () -> "Classroom session saved. 2 file(s) uploaded.".equals(snackbar(activity)));
        // With view_count "3" before, the list must come to show 4.
        waitFor("the classroom list counting the new session", () -> viewCount(activity, "21") == before + 1);
    }

    @Test
    public void toolboxTalkAndSafetyPledgeSendOnePhotoAndTheirCheckbox() throws Exception {
        MainActivity activity = startAsTrainer();
        // Both forms share one activity. The safety pledge row opens a form titled "Add Method of
        // Instruction", and its expected message is "Method of instruction saved. 1 file(s)
        // uploaded.".
        sendOnePhotoForm(activity, R.id.tol_tlk, "Add Toolbox Session", "TOOLBOX TALK DELIVERED", "Toolbox talk");
        sendOnePhotoForm(activity, R.id.sfty_pldg, "Add Method of Instruction", "SAFETY PLEDGE TAKEN", "Method of instruction");
    }

    @Test
    public void medicalUploadSendsTwoPhotosOfOneTrainee() throws Exception {
        final MainActivity activity = startAsTrainer();
        clickDrawer(activity, R.id.medicl_declrtn);
        // The count belongs to trainee "4" inside event "22", not to the event itself.
        final int before = count(trainee(item(activity, "22"), "4").getString("view_count"));
        View form = openTraineeForm(activity, "22", "4");
        assertEquals("Upload Medical", text(form, R.id.title_tv));

        photo(activity, form);
        nextSecond();
        photo(activity, form);

        click(form, R.id.sbmt_wbtn);
        waitFor("the portal's answer", () -> "Medical declaration saved. 2 file(s) uploaded.".equals(snackbar(activity)));
        waitFor("the medical list counting the upload", () -> traineeCount(activity, "22", "4") == before + 1);
        // A fresh medical upload leaves the trainee's verification_status at "0".
        assertEquals("0", trainee(item(activity, "22"), "4").getString("verification_status"));
    }

    @Test
    public void traineeFeedbackSendsPhotoAndCollectedMark() throws Exception {
        final MainActivity activity = startAsTrainer();
        clickDrawer(activity, R.id.feedbck_lay);
        final int before = count(trainee(item(activity, "21"), "2").getString("view_count"));
        View form = openTraineeForm(activity, "21", "2");
        assertEquals("Add Trainee Feedback", text(form, R.id.title_tv));
        // The checkbox label is checked before any photo is taken, so a wrong form fails early.
        assertEquals("FEEDBACK COLLECTED", text(form, R.id.check_bx));

        photo(activity, form);
        // Single-photo forms show the capture in photo_img instead of a list.
        assertNotNull(((ImageView) form.findViewById(R.id.photo_img)).getDrawable());
        ((CheckBox) form.findViewById(R.id.check_bx)).setChecked(true);

        click(form, R.id.sbmt_wbtn);
        waitFor("the portal's answer", () -> "Trainee feedback saved. 1 file(s) uploaded.".equals(snackbar(activity)));
        waitFor("the feedback list counting the trainee's feedback", () -> traineeCount(activity, "21", "2") == before + 1);
    }

    /** A form of the event list that takes one photo and a checkbox, sent for event 21. */
    private static void sendOnePhotoForm(final MainActivity activity, int drawerRow, String title, String checkLabel,
                                         final String record) throws Exception {
        // Shared by the toolbox talk and safety pledge forms, which differ only in the drawer row,
        // title, checkbox label and record name.
        clickDrawer(activity, drawerRow);
        final int before = count(item(activity, "21").getString("view_count"));
        View form = openEventForm(activity, "21");
        assertEquals(title, text(form, R.id.title_tv));
        assertEquals(checkLabel, text(form, R.id.check_bx));

        // The photo must be visible and hold a drawable before the box is ticked and the form
        // sent.
        photo(activity, form);
        ImageView photo = (ImageView) form.findViewById(R.id.photo_img);
        assertEquals(View.VISIBLE, photo.getVisibility());
        assertNotNull(photo.getDrawable());
        ((CheckBox) form.findViewById(R.id.check_bx)).setChecked(true);

        click(form, R.id.sbmt_wbtn);
        // The message is built from the record name, for example "Toolbox talk saved. 1 file(s)
        // uploaded.".
        waitFor("the portal's answer", () -> (record + " saved. 1 file(s) uploaded.").equals(snackbar(activity)));
        // The event's count must rise by exactly one, as in the other tests.
        waitFor("the list counting the new record", () -> viewCount(activity, "21") == before + 1);
    }

    /** Presses the add button of the event's row and returns the form it opens. */
    private static View openEventForm(MainActivity activity, String eventId) {
        // The row is found by event id, and its add button opens the form.
        click(row(activity, eventId), R.id.add_btn);
        Fragment form = shown(activity);
        // The check is for the exact class, so a subclass or another fragment fails here.
        assertEquals(Class_room_fragment.class, form.getClass());
        return form.getView();
    }

    /** Presses the event's view button, then the trainee's add button, and returns the form. */
    private static View openTraineeForm(final MainActivity activity, String eventId, final String traineeId) {
        click(row(activity, eventId), R.id.view_btn);
        // The trainee list loads asynchronously, so the trainee's row is awaited before its add
        // button is pressed.
        waitFor("the trainee list", () -> traineeRow(activity, traineeId) != null);
        click(traineeRow(activity, traineeId), R.id.add_btn);
        Fragment form = shown(activity);
        assertEquals(Class_room_fragment.class, form.getClass());
        return form.getView();
    }

    /** A photo from the camera screen, in the forms' folder (a static path, set when the class loads). */
    private static void photo(MainActivity activity, View form) throws IOException {
        // The folder comes from Class_room_fragment's static field, so the photo lands where the
        // form looks for it.
        takePhoto(activity, form, R.id.camera_smile, new File(Class_room_fragment.GridViewDemo_ImagePath));
    }
}
