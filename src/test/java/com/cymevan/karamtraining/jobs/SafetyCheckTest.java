/*
 * Takes a trainer through a safety check for event 21 from start to finish: the risk form, then
 * the signature step with its rules, and finally checks what the portal stored. The order of the
 * checks is shown by the messages: a missing site photo is reported before either signature. A
 * blank client signature is reported next, and a failed signature write after that. A failed
 * request keeps the step on screen so it can be sent again. The last part reads the event's stored
 * list and the uploaded photos back from the portal and compares them with what was entered.
 */
package com.cymevan.karamtraining.jobs;

import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.TestSupport;
import com.cymevan.karamtraining.fragments.All_list_fragment;
import com.cymevan.karamtraining.fragments.Signature_fragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static com.cymevan.karamtraining.FormSupport.choose;
import static com.cymevan.karamtraining.FormSupport.safetyForm;
import static com.cymevan.karamtraining.FormSupport.select;
import static com.cymevan.karamtraining.FormSupport.sign;
import static com.cymevan.karamtraining.FormSupport.takePhoto;
import static com.cymevan.karamtraining.TestSupport.click;
import static com.cymevan.karamtraining.TestSupport.clickDrawer;
import static com.cymevan.karamtraining.TestSupport.item;
import static com.cymevan.karamtraining.TestSupport.portal;
import static com.cymevan.karamtraining.TestSupport.portalList;
import static com.cymevan.karamtraining.TestSupport.shown;
import static com.cymevan.karamtraining.TestSupport.snackbar;
import static com.cymevan.karamtraining.TestSupport.startAsTrainer;
import static com.cymevan.karamtraining.TestSupport.text;
import static com.cymevan.karamtraining.TestSupport.type;
import static com.cymevan.karamtraining.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A safety check from the list through the risk form, site photos and signatures to the portal. */
@RunWith(RobolectricTestRunner.class)
public class SafetyCheckTest {

    /**
     * Runs before every test in the class, so each one starts with TestSupport's permissions
     * already granted.
     */
    @Before
    public void grantPermissions() {
        TestSupport.grantPermissions();
    }

    @Test
    public void trainerUploadsASafetyCheckWithTwoSitePhotos() throws Exception {
        final MainActivity activity = startAsTrainer();
        clickDrawer(activity, R.id.sfty_check);
        // Keeps event 21's view count from the list so that, after the upload, the test can check
        // it went up by exactly one.
        int before = Integer.parseInt(item(activity, "21").getString("view_count"));

        // The form should arrive filled from event 21's row, with its sub work activity and KTC id
        // already set.
        View form = safetyForm(activity, "21", 2);
        assertEquals("Ladder climbing", text(form, R.id.s_wrk_actvty));
        assertEquals("18021", text(form, R.id.ktc_id));
        // Hazard choices 0 and 1 come back from the portal as the two-entry list checked near the
        // end.
        choose(form, R.id.hzrd_spnr, 0, 1);
        choose(form, R.id.effect_spnr, 0);
        choose(form, R.id.adtnl_cntrl, 0);
        // The L and S choices here are 3 and 4 for evaluation and 2 and 2 for control; the stored
        // R L values, 12 and 4, match their products.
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
        // The form step counts as done only once the signature fragment is the one shown.
        waitFor("the signature step", () -> shown(activity) instanceof Signature_fragment);

        View step = shown(activity).getView();
        // Submitting with no photo yet is refused first, even though neither signature has been
        // drawn either.
        click(step, R.id.sign_sbmit);
        assertEquals("Please Capture a Site Photo.", snackbar(activity));
        // The photos are named by the clock's milliseconds.
        File folder = new File(Environment.getExternalStorageDirectory(), "Field_Training");
        // The short pause keeps the two millisecond names apart, so the second photo can't replace
        // the first and the list holds two items.
        SystemClock.sleep(5);
        File first = takePhoto(activity, step, R.id.camera_smile, folder);
        SystemClock.sleep(5);
        File second = takePhoto(activity, step, R.id.camera_smile, folder);
        assertEquals(2, ((RecyclerView) step.findViewById(R.id.list)).getAdapter().getItemCount());
        // The client signature is drawn and then cleared, so the next submit finds it blank and
        // asks for it again.
        sign(step, R.id.clint_sign_here);
        click(step, R.id.clear_clint_sign);
        sign(step, R.id.sign_here);
        click(step, R.id.sign_sbmit);
        assertEquals("Please Draw Client Signature.", snackbar(activity));
        sign(step, R.id.clint_sign_here);
        // With no folder to write the signatures in, nothing is sent.
        File away = new File(folder + ".away");
        // A plain file is put where the folder was, so writing the signatures fails; the
        // assertTrue makes sure the swap really happened.
        assertTrue(folder.renameTo(away) && folder.createNewFile());
        click(step, R.id.sign_sbmit);
        assertEquals("Please Draw Signature.", snackbar(activity));
        // Restores the real folder so the following submits can write the signatures.
        assertTrue(folder.delete() && away.renameTo(folder));
        // A request that fails is told, and the form stays to be sent again.
        System.setProperty("https.proxyHost", "127.0.0.1");
        // HTTPS connections are sent to a local port where nothing is expected to answer, so this
        // submit's request fails.
        System.setProperty("https.proxyPort", "1");
        try {
            click(step, R.id.sign_sbmit);
            waitFor("the failure", () -> "Please Check Your Internet Connection.".equals(snackbar(activity)));
        } finally {
            // Clearing the proxy in finally lets the next submit, and any later test, reach the
            // portal even if the wait fails.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        // The same step is still on screen after the failure, so one more click sends it again.
        click(step, R.id.sign_sbmit);

        // Four files here means the two site photos plus the two signature images.
        waitFor("the upload's answer", () -> "Safety check saved. 4 file(s) uploaded.".equals(snackbar(activity)));
        waitFor("the list again", () -> shown(activity) instanceof All_list_fragment);
        // On success the app returns to the list, and event 21's count should be one higher than
        // before.
        assertEquals(before + 1, Integer.parseInt(item(activity, "21").getString("view_count")));
        JSONArray stored = portalList("https://portal.example/kots/view_safety_check_api.php?event_id=21");
        // The newest entry is taken to be the last one in the portal's list.
        JSONObject last = stored.getJSONObject(stored.length() - 1);
        assertEquals("Ladder climbing", last.getString("sub_work_activity"));
        assertEquals("12", last.getString("risk_evaluation_rl"));
        assertEquals("4", last.getString("risk_control_rl"));
        assertEquals("[\"Slip Trip\",\"Falling from Height\"]", last.getString("hazards"));
        // Each uploaded photo is fetched by its local file name and must match the local file byte
        // for byte.
        assertArrayEquals(Files.readAllBytes(first.toPath()), portal("https://www.training.example/uploads/" + first.getName()));
        assertArrayEquals(Files.readAllBytes(second.toPath()), portal("https://www.training.example/uploads/" + second.getName()));
    }
}
