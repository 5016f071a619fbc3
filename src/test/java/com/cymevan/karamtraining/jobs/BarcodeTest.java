/*
 * Checks the two ways Home's scan search mode turns a QR code into a trainee search: the live
 * scanner fed with camera preview frames, and a picked image passed through a crop app whose
 * returned bitmap is decoded. Both end on the detail screen of the trainee whose KOTS id is in the
 * code. Results go back to MainActivity through receiveResult with the intent that started them,
 * under request codes 10 for the scan, 11 for the pick and 12 for the crop.
 */
package com.cymevan.karamtraining.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Spinner;

import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.custom_scan.DecoderActivity;
import com.cymevan.karamtraining.fragments.Home_fragment;
import com.cymevan.karamtraining.fragments.Search_detail_frag;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

import static com.cymevan.karamtraining.TestSupport.click;
import static com.cymevan.karamtraining.TestSupport.nextStartedForResult;
import static com.cymevan.karamtraining.TestSupport.shown;
import static com.cymevan.karamtraining.TestSupport.start;
import static com.cymevan.karamtraining.TestSupport.text;
import static com.cymevan.karamtraining.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A barcode scanned with DecoderActivity, or a picture imported and cropped, is searched. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeTest {
    /**
     * Preview frame size used by qrFrame, which centres a 360-pixel code inside it.
     */
    private static final int WIDTH = 640, HEIGHT = 480;

    @Test
    public void scannedQrCodeOpensTheTraineesDetail() throws WriterException {
        final MainActivity activity = start();
        View home = shown(activity).getView();
        ((Spinner) home.findViewById(R.id.spnr_srch)).setSelection(3);
        click(home, R.id.scn_btn);
        IntentForResult scan = nextStartedForResult(activity, DecoderActivity.class);
        assertEquals(10, scan.requestCode);

        ActivityController<DecoderActivity> controller = Robolectric.buildActivity(DecoderActivity.class, scan.intent).setup();
        final DecoderActivity decoder = controller.get();
        // The scanner starts its camera from the preview surface's callbacks, and no real surface
        // ever appears, so surfaceCreated is sent by hand.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(decoder.findViewById(R.id.preview_view))).getFakeSurfaceHolder();
        // The loop runs over a copy, so a callback that adds or removes callbacks does not break
        // the iteration.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // The camera opened by the scanner's camera manager is read by reflection so preview
        // frames can be pushed into it.
        final Camera camera = ReflectionHelpers.getField(decoder.getCameraManager(), "camera");
        final byte[] frame = qrFrame("KOTS/49502");
        waitFor("the decoded frame", () -> {
            // Each frame the scanner asks for gets a fresh copy; a frame it could not decode asks for the next.
            shadowOf(camera).invokePreviewCallback(frame.clone());
            return decoder.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(decoder).getResultCode());
        Intent result = shadowOf(decoder).getResultIntent();
        assertEquals("KOTS/49502", result.getDataString());
        // The decoder is torn down before its result is handed to MainActivity.
        controller.pause().stop().destroy();

        // The decoded text goes back as the result data, which MainActivity turns into a search
        // for id 49502.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, result);
        waitFor("the trainee's detail", () -> shown(activity) instanceof Search_detail_frag);
        assertEquals("Manoj Yadav", text(shown(activity).getView(), R.id.name_tv));
        assertEquals("49502", text(shown(activity).getView(), R.id.kots_id_tv));
    }

    @Test
    public void importedAndCroppedPictureIsDecodedAndSearched() throws WriterException {
        final MainActivity activity = start();
        View home = shown(activity).getView();
        ((Spinner) home.findViewById(R.id.spnr_srch)).setSelection(3);
        assertEquals(View.GONE, home.findViewById(R.id.srch_btn).getVisibility());
        click(home, R.id.imprt_btn);
        // The picker is a chooser intent, so no single target class is expected.
        IntentForResult pick = nextStartedForResult(activity, null);
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        assertEquals(11, pick.requestCode);

        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        // A picked image is not decoded directly; it is first sent to a crop activity along with
        // the picked image's uri.
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picture, crop.intent.getData());
        assertEquals(12, crop.requestCode);
        // A crop app that hands back no inline image leaves Home as it was.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("aspectX", 1));
        assertTrue(shown(activity) instanceof Home_fragment);

        BitMatrix code = new QRCodeWriter().encode("KOTS/49504", BarcodeFormat.QR_CODE, 256, 256);
        int[] pixels = new int[256 * 256];
        for (int i = 0; i < pixels.length; i++) {
            // Pixels are row-major: index i is x = i % 256 and y = i / 256, so i = 257 is module
            // (1, 1).
            pixels[i] = code.get(i % 256, i / 256) ? Color.BLACK : Color.WHITE;
        }
        // The cropped image comes back inline under the data extra, which is what the app decodes.
        Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(pixels, 256, 256, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
        waitFor("the trainee's detail", () -> shown(activity) instanceof Search_detail_frag);
        assertEquals("Farhan Shaikh", text(shown(activity).getView(), R.id.name_tv));
        assertEquals("Harbour Power & Light Co", text(shown(activity).getView(), R.id.cmpny_tv));
    }

    /** A camera preview frame (NV21, 640 x 480): the QR code's luminance on white, then neutral colour. */
    private static byte[] qrFrame(String text) throws WriterException {
        // 360 pixels fits the code inside 480 rows with 60 to spare above and below.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 360, 360);
        // NV21 holds a full luminance plane plus half as many bytes of interleaved chroma: 640 *
        // 480 = 307200 plus 153600, giving 460800 bytes.
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        // Luminance 255 is white, so only the code's dark modules need writing.
        Arrays.fill(frame, (byte) 255);
        // Chroma bytes of 128 carry no colour, leaving a grey-scale picture.
        Arrays.fill(frame, WIDTH * HEIGHT, frame.length, (byte) 128);
        for (int y = 0; y < 360; y++) {
            for (int x = 0; x < 360; x++) {
                if (code.get(x, y)) {
                    // Offsets 140 = (640 - 360) / 2 and 60 = (480 - 360) / 2 centre the code;
                    // module (0, 0) lands at 60 * 640 + 140 = 38540.
                    frame[(y + 60) * WIDTH + x + 140] = 0;
                }
            }
        }
        return frame;
    }
}
