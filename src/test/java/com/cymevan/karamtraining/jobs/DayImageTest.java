/*
 * One test carries an attendee's day photo from the attendance web page to the portal. The test
 * opens event 22's attendance page and calls the page's ADD2 bridge for attendee 5, the call the
 * page's day 2 button makes. It checks the arguments the day image screen receives, then tries to
 * submit with no photo and after a cancelled camera, both of which must refuse to upload. A real
 * capture is then sent, and the stored bytes are compared with the file. A second upload is
 * started and its screen is popped while the progress dialog is still showing; the upload dialog
 * must still close once the answer comes.
 */
package com.cymevan.karamtraining.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.TestSupport;
import com.cymevan.karamtraining.fragments.Add_Day_Image_frag;
import com.cymevan.karamtraining.fragments.Web_view;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static com.cymevan.karamtraining.FormSupport.callPage;
import static com.cymevan.karamtraining.FormSupport.nextSecond;
import static com.cymevan.karamtraining.FormSupport.takePhoto;
import static com.cymevan.karamtraining.TestSupport.click;
import static com.cymevan.karamtraining.TestSupport.clickDrawer;
import static com.cymevan.karamtraining.TestSupport.portal;
import static com.cymevan.karamtraining.TestSupport.row;
import static com.cymevan.karamtraining.TestSupport.shown;
import static com.cymevan.karamtraining.TestSupport.snackbar;
import static com.cymevan.karamtraining.TestSupport.startAsTrainer;
import static com.cymevan.karamtraining.TestSupport.text;
import static com.cymevan.karamtraining.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A day's photo of an attendee, from the attendance page's day button to the portal. */
@RunWith(RobolectricTestRunner.class)
public class DayImageTest {

    @Before
    public void grantPermissions() {
        // Runs before the test, so the camera flow has the permissions TestSupport grants.
        TestSupport.grantPermissions();
    }

    @Test
    public void trainerUploadsTheSecondDayPhotoOfAnAttendee() throws Exception {
        final MainActivity activity = startAsTrainer();
        clickDrawer(activity, R.id.atndnc_shet);
        click(row(activity, "22"), R.id.view_btn);
        // The attendance page is a Web_view, and its appearance is awaited before the page is
        // driven.
        waitFor("the attendance page", () -> shown(activity) instanceof Web_view);

        // The page's day 2 button of attendee 5 calls ADD2.day2_click("5").
        callPage(((Web_view) shown(activity)).mWebView, "ADD2", "5");
        // The page call opens the day image screen asynchronously, so the screen is awaited before
        // it is read.
        waitFor("the day image screen", () -> shown(activity) instanceof Add_Day_Image_frag);
        Add_Day_Image_frag dayImage = shown(activity);
        // Only "5" is passed to ADD2, yet the screen also gets event "22" and day "2", and the
        // checks confirm all three.
        assertEquals("22", dayImage.getArguments().getString("event_id"));
        assertEquals("5", dayImage.getArguments().getString("trainee_id"));
        assertEquals("2", dayImage.getArguments().getString("day"));
        View screen = dayImage.getView();
        assertEquals("Add Attendance Day 2 Image", text(screen, R.id.hding_tv));
        click(screen, R.id.sign_sbmit);
        // Submitting without a capture only shows a message.
        assertEquals("Please Capture a Site Photo.", snackbar(activity));
        // Back from the camera without a photo, there is still nothing to send.
        click(screen, R.id.camera_smile);
        // The camera is answered with RESULT_CANCELED and no data intent, so the screen must cope
        // with an empty result.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        click(screen, R.id.sign_sbmit);
        // No ProgressDialog after the submit means no upload was started.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        // The capture goes to Site_Training under external storage.
        File folder = new File(Environment.getExternalStorageDirectory(), "Site_Training");
        File photo = takePhoto(activity, screen, R.id.camera_smile, folder);
        assertNotNull(((ImageView) screen.findViewById(R.id.img_add)).getDrawable());
        click(screen, R.id.sign_sbmit);

        // After a successful upload the app returns to the attendance page, and the snackbar is
        // read only then.
        waitFor("the page again", () -> shown(activity) instanceof Web_view);
        assertEquals("Day image saved. 1 file(s) uploaded.", snackbar(activity));
        // The portal holds the file under its own name, byte for byte equal to the capture.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), portal("https://www.training.example/uploads/" + photo.getName()));

        // The screen is closed before the next upload's answer comes.
        callPage(((Web_view) shown(activity)).mWebView, "ADD2", "5");
        // The clock is moved on a second before the second capture of the same attendee.
        nextSecond();
        takePhoto(activity, shown(activity).getView(), R.id.camera_smile, folder);
        shown(activity).getView().findViewById(R.id.sign_sbmit).performClick();
        // The latest dialog right after the press is the upload's progress dialog, kept so it can
        // be watched after the screen is gone.
        final Dialog upload = ShadowDialog.getLatestDialog();
        // Popping the back stack removes the day image screen while the upload is still running.
        activity.getFragmentManager().popBackStackImmediate();
        waitFor("the answer", () -> !upload.isShowing());
    }
}
