package com.cymevan.karamtraining.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.constants.CameraActivity;
import com.cymevan.karamtraining.fragments.Add_Day_Image_frag;
import com.cymevan.karamtraining.fragments.All_list_fragment;
import com.cymevan.karamtraining.fragments.Web_view;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static com.cymevan.karamtraining.TestSupport.click;
import static com.cymevan.karamtraining.TestSupport.idle;
import static com.cymevan.karamtraining.TestSupport.shown;
import static com.cymevan.karamtraining.TestSupport.snackbar;
import static com.cymevan.karamtraining.TestSupport.startAsTrainer;
import static com.cymevan.karamtraining.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: a day's photo of an attendee, from the attendance page's day button to the portal. */
@RunWith(RobolectricTestRunner.class)
public class DayImageTest {

    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void trainerUploadsTheSecondDayPhotoOfAnAttendee() throws Exception {
        final MainActivity activity = startAsTrainer();
        click(activity.findViewById(android.R.id.content), R.id.atndnc_shet);
        waitFor("the attendance list", () -> shown(activity) instanceof All_list_fragment
                && ((ListView) shown(activity).getView().findViewById(R.id.list)).getCount() > 0);
        ListView list = shown(activity).getView().findViewById(R.id.list);
        int at = 0;
        while (!((JSONObject) list.getItemAtPosition(at)).getString("event_id").equals("22")) {
            at++;
        }
        list.setSelection(at);
        idle(50);
        click(list.getChildAt(at - list.getFirstVisiblePosition()), R.id.view_btn);
        waitFor("the attendance page", () -> shown(activity) instanceof Web_view);

        // The page's day 2 button of attendee 5 calls ADD2.day2_click("5").
        Object day2 = shadowOf(((Web_view) shown(activity)).mWebView).getJavascriptInterface("ADD2");
        Method dayClick = day2.getClass().getMethod("day2_click", String.class);
        dayClick.setAccessible(true);
        dayClick.invoke(day2, "5");
        waitFor("the day image screen", () -> shown(activity) instanceof Add_Day_Image_frag);
        View screen = shown(activity).getView();
        assertEquals("Add Attendance Day 2 Image", ((TextView) screen.findViewById(R.id.hding_tv)).getText().toString());
        click(screen, R.id.sign_sbmit);
        assertEquals("Please Capture a Site Photo.", snackbar(activity));

        click(screen, R.id.camera_smile);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
        File photo = new File(started.intent.getStringExtra("path"), started.intent.getStringExtra("name"));
        assertEquals(new File(android.os.Environment.getExternalStorageDirectory(), "Site_Training"), photo.getParentFile());
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        idle(50);
        assertNotNull(((ImageView) screen.findViewById(R.id.img_add)).getDrawable());
        click(screen, R.id.sign_sbmit);

        waitFor("the page again", () -> shown(activity) instanceof Web_view);
        assertEquals("Day image saved. 1 file(s) uploaded.", snackbar(activity));
        try (InputStream in = new URL("https://www.training.example/uploads/" + photo.getName()).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
    }
}
