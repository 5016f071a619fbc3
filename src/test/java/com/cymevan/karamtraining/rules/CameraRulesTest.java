package com.cymevan.karamtraining.rules;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.constants.CameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

import static com.cymevan.karamtraining.TestSupport.click;
import static com.cymevan.karamtraining.TestSupport.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rule of CameraActivity: the folder used when no path is given. */
@RunWith(RobolectricTestRunner.class)
public class CameraRulesTest {

    @Before
    public void oneBackCamera() {
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
    }

    @Test
    public void withoutAPathThePhotoGoesToExampleCaptures() {
        File captures = new File(Environment.getExternalStorageDirectory(), "Example_Captures");
        capture(new Intent().putExtra("name", "no_path.jpg"));
        capture(new Intent().putExtra("name", "empty_path.jpg").putExtra("path", ""));
        assertTrue(new File(captures, "no_path.jpg").length() > 0);
        assertTrue(new File(captures, "empty_path.jpg").length() > 0);
    }

    private static void capture(Intent extras) {
        CameraActivity screen = open(extras);
        click(screen.getWindow().getDecorView(), R.id.take_picture);
        waitFor("the photo to be saved", screen::isFinishing);
    }

    private static CameraActivity open(Intent extras) {
        CameraActivity screen = Robolectric.buildActivity(CameraActivity.class,
                extras.setClass(RuntimeEnvironment.getApplication(), CameraActivity.class)).setup().get();
        SurfaceView surface = screen.findViewById(R.id.surfaceView);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(shadowOf(surface).getFakeSurfaceHolder());
        }
        return screen;
    }
}
