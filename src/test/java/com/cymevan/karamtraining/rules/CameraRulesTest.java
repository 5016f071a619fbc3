/*
 * Tests CameraActivity's rules, each against a camera set up by the @Before method: one
 * back-facing camera with id 0 and orientation 90. capture opens the activity with the given
 * intent extras, clicks take_picture and waits until the activity finishes. The tests cover where
 * a photo goes when no path is given, a write into a folder that doesn't exist, the screen with no
 * camera at all, and the sensor listener's life across pause and resume.
 */
package com.cymevan.karamtraining.rules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;

import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.constants.CameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;

import static com.cymevan.karamtraining.FormSupport.addCamera;
import static com.cymevan.karamtraining.FormSupport.openCamera;
import static com.cymevan.karamtraining.TestSupport.click;
import static com.cymevan.karamtraining.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules of CameraActivity: the folder used with no path, a photo not written, no camera, the orientation sensor. */
@RunWith(RobolectricTestRunner.class)
public class CameraRulesTest {

    @Before
    public void oneBackCamera() {
        // Clears Robolectric's camera list first, so each test sees only the camera added here.
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
    }

    @Test
    public void withoutAPathThePhotoGoesToExampleCaptures() {
        File captures = new File(Environment.getExternalStorageDirectory(), "Example_Captures");
        // A missing path extra and an empty one should both lead to the Example_Captures folder.
        capture(new Intent().putExtra("name", "no_path.jpg"));
        capture(new Intent().putExtra("name", "empty_path.jpg").putExtra("path", ""));
        // A non-zero length shows the photo was actually written.
        assertTrue(new File(captures, "no_path.jpg").length() > 0);
        assertTrue(new File(captures, "empty_path.jpg").length() > 0);
    }

    @Test
    public void aPhotoThatCannotBeWrittenComesBackCancelled() {
        File missing = new File(Environment.getExternalStorageDirectory(), "missing/folder");
        // The folder is never created, so the write fails and the activity finishes with
        // RESULT_CANCELED.
        CameraActivity screen = capture(new Intent().putExtra("name", "lost.jpg").putExtra("path", missing.getPath()));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void withoutACameraItsButtonsDoNothing() {
        // Removing the one camera leaves none to open.
        ShadowCamera.clearCameraInfo();
        CameraActivity screen = openCamera(new Intent().putExtra("name", "none.jpg"));
        for (int button : new int[]{R.id.take_picture, R.id.flashon, R.id.flashoff}) {
            click(screen.getWindow().getDecorView(), button);
        }
        // With no camera, none of the three buttons should finish the screen.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theOrientationSensorIsHeardOnlyWhileTheScreenIsResumed() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer has to be present for the activity to register a listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class).putExtra("name", "turn.jpg")).setup();
        // After setup there is exactly one listener; pause removes it, and resume adds one back.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        screen.pause();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        screen.resume();
        assertEquals(1, shadowOf(sensors).getListeners().size());
    }

    private static CameraActivity capture(Intent extras) {
        CameraActivity screen = openCamera(extras);
        click(screen.getWindow().getDecorView(), R.id.take_picture);
        // The photo counts as saved once the activity is finishing.
        waitFor("the photo to be saved", screen::isFinishing);
        return screen;
    }
}
