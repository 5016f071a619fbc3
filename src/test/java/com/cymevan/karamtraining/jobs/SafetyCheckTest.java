package com.cymevan.karamtraining.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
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
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static com.cymevan.karamtraining.TestSupport.click;
import static com.cymevan.karamtraining.TestSupport.idle;
import static com.cymevan.karamtraining.TestSupport.shown;
import static com.cymevan.karamtraining.TestSupport.snackbar;
import static com.cymevan.karamtraining.TestSupport.startAsTrainer;
import static com.cymevan.karamtraining.TestSupport.type;
import static com.cymevan.karamtraining.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: a safety check from the list through the risk form, site photos and signatures to the portal. */
@RunWith(RobolectricTestRunner.class)
public class SafetyCheckTest {

    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void trainerUploadsASafetyCheckWithTwoSitePhotos() throws Exception {
        final MainActivity activity = startAsTrainer();
        click(activity.findViewById(android.R.id.content), R.id.sfty_check);
        View row = row(activity, "21");
        int before = Integer.parseInt(item(activity, "21").getString("view_count"));

        click(row, R.id.add_btn);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.s_wrk_auth_spnr)).setSelection(2);
        click(dialog.getWindow().getDecorView(), R.id.ok_btn);
        waitFor("the risk form", () -> shown(activity) instanceof Add_fragment);
        View form = shown(activity).getView();
        assertEquals("Ladder climbing", text(form, R.id.s_wrk_actvty));
        assertEquals("18021", text(form, R.id.ktc_id));
        choose(form, R.id.hzrd_spnr, 0, 1);
        choose(form, R.id.effect_spnr, 0);
        choose(form, R.id.adtnl_cntrl, 0);
        select(form, R.id.rsk_evl_l, 3);
        select(form, R.id.rsk_evl_s, 4);
        select(form, R.id.rsk_cntrl_l, 2);
        select(form, R.id.rsk_cntrl_s, 2);
        select(form, R.id.rsk_lvl_acpt, 1);
        type(form, R.id.exit_cntrl_edt, "Harness checked");
        type(form, R.id.rsk_cntrl_rem, "Rescue kit at base");
        type(form, R.id.site_id, "S-7");
        type(form, R.id.site_nam, "Tower B");
        click(form, R.id.sbmit_btn);
        waitFor("the signature step", () -> shown(activity) instanceof Signature_fragment);

        View step = shown(activity).getView();
        click(step, R.id.sign_sbmit);
        assertEquals("Please Capture a Site Photo.", snackbar(activity));
        File first = takePhoto(activity, step);
        File second = takePhoto(activity, step);
        assertEquals(2, ((RecyclerView) step.findViewById(R.id.list)).getAdapter().getItemCount());
        sign(((ViewGroup) step.findViewById(R.id.sign_here)).getChildAt(0));
        sign(((ViewGroup) step.findViewById(R.id.clint_sign_here)).getChildAt(0));
        click(step, R.id.sign_sbmit);

        waitFor("the upload's answer", () -> "Safety check saved. 4 file(s) uploaded.".equals(snackbar(activity)));
        waitFor("the list again", () -> shown(activity) instanceof All_list_fragment);
        assertEquals(before + 1, Integer.parseInt(item(activity, "21").getString("view_count")));
        JSONArray stored = new JSONArray(new String(portal("https://portal.example/kots/view_safety_check_api.php?event_id=21"), StandardCharsets.UTF_8));
        JSONObject last = stored.getJSONObject(stored.length() - 1);
        assertEquals("Ladder climbing", last.getString("sub_work_activity"));
        assertEquals("12", last.getString("risk_evaluation_rl"));
        assertEquals("4", last.getString("risk_control_rl"));
        assertEquals("[\"Slip Trip\",\"Falling from Height\"]", last.getString("hazards"));
        assertArrayEquals(Files.readAllBytes(first.toPath()), portal("https://www.training.example/uploads/" + first.getName()));
        assertArrayEquals(Files.readAllBytes(second.toPath()), portal("https://www.training.example/uploads/" + second.getName()));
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

    /** Ticks entries in a multi-select's dialog and closes it with OK. */
    private static void choose(View form, int id, int... entries) {
        form.findViewById(id).performClick();
        idle(50);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int entry : entries) {
            shadowOf(dialog).clickOnItem(entry);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
    }

    private static void select(View form, int id, int position) {
        ((Spinner) form.findViewById(id)).setSelection(position);
        idle(50);
    }

    /** Taps the camera button and answers as the camera does: a JPEG in the asked folder, RESULT_OK. */
    private static File takePhoto(Activity activity, View step) throws Exception {
        SystemClock.sleep(5);
        click(step, R.id.camera_smile);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
        File photo = new File(started.intent.getStringExtra("path"), started.intent.getStringExtra("name"));
        assertEquals(new File(android.os.Environment.getExternalStorageDirectory(), "Field_Training"), photo.getParentFile());
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        idle(50);
        return photo;
    }

    /** Draws a stroke on a signature pad. */
    private static void sign(View pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 30, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 30, 0));
    }

    private static byte[] portal(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
