/*
 * Exercises CameraActivity and GalleryActivity as standalone screens started by intent. Every test
 * starts with the same two shadow cameras, back as id 0 and front as id 1, so openCamera and the
 * switch button have a pair to move between. Camera checks read the activity's private camera
 * field through cameraOf, since each switch replaces that object. The gallery test fakes the
 * MediaStore image query with three real files and selects pictures by tapping grid item children
 * through tap.
 */
package com.cymevan.karamtraining.jobs;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymevan.karamtraining.FormSupport.MediaStoreImages;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.constants.CameraActivity;
import com.cymevan.karamtraining.constants.GalleryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static com.cymevan.karamtraining.FormSupport.addCamera;
import static com.cymevan.karamtraining.FormSupport.openCamera;
import static com.cymevan.karamtraining.TestSupport.click;
import static com.cymevan.karamtraining.TestSupport.idle;
import static com.cymevan.karamtraining.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera screen (capture with date stamp, flash, switch camera) and the gallery picker. */
@RunWith(RobolectricTestRunner.class)
public class CameraGalleryTest {
    /**
     * Child indices inside a gallery grid item, used by tap.
     */
    private static final int PICTURE = 0, CHECK_BOX = 2;

    @Before
    public void backAndFrontCameras() {
        // Cameras from an earlier test are cleared first, so ids 0 and 1 are the only ones.
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
    }

    @Test
    public void captureSavesAStampedJpegUnderTheGivenNameAndPath() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Site_Training");
        folder.mkdirs();
        // The path ends with a slash because the name is joined straight onto it.
        CameraActivity camera = openCamera(new Intent().putExtra("name", "20240304_101500.jpg")
                .putExtra("path", folder.getAbsolutePath() + "/"));

        click(camera.getWindow().getDecorView(), R.id.take_picture);
        waitFor("the photo to be saved", camera::isFinishing);

        File photo = new File(folder, "20240304_101500.jpg");
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertEquals(Uri.fromFile(photo), shadowOf(camera).getResultIntent().getData());
        BufferedImage saved = ImageIO.read(photo);
        assertNotNull("a JPEG", saved);
        // The date stamp sits on a dark grey band (colorgraydark) along the bottom of the picture.
        assertEquals(0x42, saved.getRGB(0, saved.getHeight() - 1) & 0xFF, 3);
        assertEquals(0, saved.getRGB(0, 0) & 0xFF, 3);
    }

    @Test
    public void flashTurnsOnAndOffAgainAndCameraSwitches() {
        CameraActivity camera = openCamera(new Intent().putExtra("name", "flash.jpg"));
        View screen = camera.getWindow().getDecorView();
        // Two rounds check that the flash can be turned on again after being turned off, not only
        // once.
        for (int round = 0; round < 2; round++) {
            click(screen, R.id.flashon);
            assertEquals(Camera.Parameters.FLASH_MODE_TORCH, cameraOf(camera).getParameters().getFlashMode());
            assertEquals(View.GONE, screen.findViewById(R.id.flashon).getVisibility());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.flashoff).getVisibility());
            click(screen, R.id.flashoff);
            assertEquals(Camera.Parameters.FLASH_MODE_OFF, cameraOf(camera).getParameters().getFlashMode());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.flashon).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.flashoff).getVisibility());
        }

        // The back camera is kept so its release can be checked after the switch replaces the
        // field.
        Camera back = cameraOf(camera);
        click(screen, R.id.swich_cmra);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(back).isReleased());
        assertTrue(shadowOf(cameraOf(camera)).isPreviewing());
        // Held upright, the front camera (mounted at 270) saves its photos turned by 270.
        ReflectionHelpers.<OrientationEventListener>getField(camera, "orientationListener").onOrientationChanged(0);
        assertEquals(270, CameraActivity.outputOrientation);
        Camera front = cameraOf(camera);
        click(screen, R.id.swich_cmra);
        // A second switch goes back to the back camera, id 0.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(front).isReleased());
    }

    @Test
    public void galleryReturnsTheChosenPicturesWithinItsLimit() throws Exception {
        final String[] paths = new String[3];
        for (int i = 0; i < 3; i++) {
            File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/site" + i + ".png");
            picture.getParentFile().mkdirs();
            // Real 4x4 PNG files are written so the paths in the fake query point at readable
            // images.
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", picture);
            paths[i] = picture.getAbsolutePath();
        }
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreImages() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // addRow needs as many values as the projection has columns, so the gallery's
                // projection must ask for exactly two, path first and id second.
                MatrixCursor images = new MatrixCursor(projection);
                for (int i = 0; i < paths.length; i++) {
                    images.addRow(new Object[]{paths[i], i + 1});
                }
                return images;
            }
        });
        // Two pictures are already attached, so 5 - 3 = 2 more may be picked.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("size", 3)).setup().get();
        // Gives the gallery time to load the query before the grid is counted.
        idle(200);
        RecyclerView grid = gallery.findViewById(R.id.grdImages);
        assertEquals(3, grid.getAdapter().getItemCount());

        click(gallery.getWindow().getDecorView(), R.id.btnSelect);
        // Pressing select with nothing chosen only shows a toast and keeps the screen open.
        assertEquals("Please select at least one image", ShadowToast.getTextOfLatestToast());
        assertFalse(gallery.isFinishing());

        tap(grid, 0, PICTURE);
        tap(grid, 2, PICTURE);
        // Pictures 0 and 2 take both free places, so the tap on picture 1 is refused and the count
        // stays at 2.
        tap(grid, 1, PICTURE);
        TextView count = gallery.findViewById(R.id.slctn_txt);
        assertEquals("2 Selected", count.getText().toString());
        // Unticking picture 2's check box frees a place, and picture 1 can then be chosen.
        tap(grid, 2, CHECK_BOX);
        assertEquals("1 Selected", count.getText().toString());
        tap(grid, 1, PICTURE);

        click(gallery.getWindow().getDecorView(), R.id.btnSelect);
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // The chosen paths come back in grid order, each followed by a bar.
        assertEquals(paths[0] + "|" + paths[1] + "|", shadowOf(gallery).getResultIntent().getStringExtra("data"));
    }

    /** The camera the screen holds. */
    private static Camera cameraOf(CameraActivity screen) {
        return ReflectionHelpers.getField(screen, "camera");
    }

    /** Taps the picture (0) or the check box (2) of a grid item; the adapter swaps their ids for the position. */
    private static void tap(RecyclerView grid, int position, int child) {
        ((ViewGroup) grid.findViewHolderForAdapterPosition(position).itemView).getChildAt(child).performClick();
    }
}
