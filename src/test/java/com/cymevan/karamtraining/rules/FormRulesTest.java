package com.cymevan.karamtraining.rules;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.fragments.Add_fragment;
import com.cymevan.karamtraining.fragments.All_list_fragment;
import com.cymevan.karamtraining.fragments.Signature_fragment;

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
import java.util.HashMap;

import javax.imageio.ImageIO;

import static com.cymevan.karamtraining.TestSupport.click;
import static com.cymevan.karamtraining.TestSupport.idle;
import static com.cymevan.karamtraining.TestSupport.shown;
import static com.cymevan.karamtraining.TestSupport.snackbar;
import static com.cymevan.karamtraining.TestSupport.startAsTrainer;
import static com.cymevan.karamtraining.TestSupport.type;
import static com.cymevan.karamtraining.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the safety and attendance forms rest on: L x S, the multi-select text, the trainee limit. */
@RunWith(RobolectricTestRunner.class)
public class FormRulesTest {

    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void riskLevelIsLikelihoodTimesSeverityForEachPair() {
        View form = safetyForm(startAsTrainer(), 3);
        select(form, R.id.rsk_evl_l, 3);
        assertEquals(0, ((Spinner) form.findViewById(R.id.rsk_evl_rl)).getSelectedItemPosition());
        select(form, R.id.rsk_evl_s, 4);
        assertEquals("12", selected(form, R.id.rsk_evl_rl));
        select(form, R.id.rsk_evl_l, 5);
        assertEquals("20", selected(form, R.id.rsk_evl_rl));
        select(form, R.id.rsk_evl_s, 5);
        assertEquals("25", selected(form, R.id.rsk_evl_rl));
        select(form, R.id.rsk_evl_l, 1);
        select(form, R.id.rsk_evl_s, 1);
        assertEquals("1", selected(form, R.id.rsk_evl_rl));

        select(form, R.id.rsk_cntrl_s, 3);
        select(form, R.id.rsk_cntrl_l, 2);
        assertEquals("6", selected(form, R.id.rsk_cntrl_rl));
        select(form, R.id.rsk_cntrl_s, 4);
        assertEquals("8", selected(form, R.id.rsk_cntrl_rl));
        assertEquals("1", selected(form, R.id.rsk_evl_rl));
    }

    @Test
    public void multiSelectTextIsSentAndEachEmptyChoiceIsRefused() {
        final MainActivity activity = startAsTrainer();
        View form = safetyForm(activity, 1);
        int[] multi = {R.id.hzrd_spnr, R.id.effect_spnr, R.id.adtnl_cntrl};
        String[] prompts = {"Please select hazards", "Please select Effect", "Please select Additional control measures"};
        int[][] ticks = {{0, 1}, {0, 3}, {2}};
        for (int i = 0; i < multi.length; i++) {
            choose(form, multi[i], ticks[i]);
        }
        select(form, R.id.rsk_evl_l, 2);
        select(form, R.id.rsk_evl_s, 3);
        select(form, R.id.rsk_cntrl_l, 1);
        select(form, R.id.rsk_cntrl_s, 3);
        select(form, R.id.rsk_lvl_acpt, 2);
        type(form, R.id.exit_cntrl_edt, "Site walk done");
        type(form, R.id.rsk_cntrl_rem, "Work stops in heavy rain");

        for (int i = 0; i < multi.length; i++) {
            choose(form, multi[i], ticks[i]);
            assertEquals(prompts[i], selected(form, multi[i]));
            click(form, R.id.sbmit_btn);
            assertTrue("empty choice " + prompts[i] + " passed", shown(activity) instanceof Add_fragment);
            assertEquals("PLEASE FILL THE REQUIRED FIELD.", snackbar(activity));
            choose(form, multi[i], ticks[i]);
        }
        assertEquals("Fatality,\nSlips and Trips,\n", selected(form, R.id.effect_spnr));
        click(form, R.id.sbmit_btn);
        assertTrue(shown(activity) instanceof Signature_fragment);
        HashMap<?, ?> sent = (HashMap<?, ?>) shown(activity).getArguments().getSerializable("data");
        assertEquals("Untidy site,Heavy Rain", sent.get("hazards"));
        assertEquals("Fatality,Slips and Trips", sent.get("effect"));
        assertEquals("Good house keeping", sent.get("risk_control_additional"));
        assertEquals("6", sent.get("risk_evaluation_rl"));
        assertEquals("3", sent.get("risk_control_rl"));
        assertEquals("Work/Environment Condition", sent.get("sub_work_activity"));
    }

    @Test
    public void fullEventRefusesANewTrainee() throws Exception {
        final MainActivity activity = startAsTrainer();
        click(activity.findViewById(android.R.id.content), R.id.atndnc_shet);
        final int before = Integer.parseInt(item(activity, "22").getString("view_count"));
        click(row(activity, "22"), R.id.add_trainee_btn);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(dialog, R.id.number_edt, String.valueOf(before + 1));
        click(dialog, R.id.ok_btn);
        waitFor("the new limit", () -> String.valueOf(before + 1).equals(item(activity, "22").optString("no_of_trainee")));

        click(row(activity, "22"), R.id.add_btn);
        waitFor("the trainee form", () -> shown(activity) instanceof Add_fragment);
        View form = shown(activity).getView();
        fillTrainee(form, "Imran Khan");
        click(form, R.id.atnds_sbmit);
        waitFor("the signature step", () -> shown(activity) instanceof Signature_fragment);
        upload(activity, shown(activity).getView());
        waitFor("the form again", () -> shown(activity) instanceof Add_fragment);
        assertEquals("Attendance saved. 2 file(s) uploaded.", snackbar(activity));

        fillTrainee(form, "Sunil Joshi");
        click(form, R.id.atnds_sbmit);
        assertTrue(shown(activity) instanceof Add_fragment);
        assertEquals("You can not add more trainee because trainee limit exceeds.", snackbar(activity));
        click(activity.findViewById(android.R.id.content), R.id.atndnc_shet);
        waitFor("the list again", () -> item(activity, "22").optString("view_count").equals(String.valueOf(before + 1)));
        assertEquals(View.GONE, row(activity, "22").findViewById(R.id.add_btn).getVisibility());
    }

    /** The safety form of event 21 for a work activity, as the list's add button and its dialog open it. */
    private static View safetyForm(final MainActivity activity, int workActivity) {
        click(activity.findViewById(android.R.id.content), R.id.sfty_check);
        click(row(activity, "21"), R.id.add_btn);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.s_wrk_auth_spnr)).setSelection(workActivity);
        click(dialog.getWindow().getDecorView(), R.id.ok_btn);
        waitFor("the risk form", () -> shown(activity) instanceof Add_fragment);
        return shown(activity).getView();
    }

    private static void fillTrainee(View form, String name) {
        type(form, R.id.tr_nam, name);
        type(form, R.id.adhar_no, "987698769876");
        type(form, R.id.emp_id, "HP-" + name.length());
        type(form, R.id.qulfctn, "B.Sc");
        type(form, R.id.mobl_no, "9830000001");
        type(form, R.id.emergncy_mob, "9830000002");
        type(form, R.id.email_id, "trainee@harbour.example");
        ((TextView) form.findViewById(R.id.dobtv)).setText("01-01-1992");
        ((Spinner) form.findViewById(R.id.bld_grp)).setSelection(1);
    }

    /** A photo as the camera answers it and a signature, then the upload. */
    private static void upload(Activity activity, View step) throws Exception {
        click(step, R.id.camera_smile);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        ImageIO.write(new BufferedImage(48, 64, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(started.intent.getStringExtra("path"), started.intent.getStringExtra("name")));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        idle(50);
        View pad = ((ViewGroup) step.findViewById(R.id.sign_here)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 90, 50, 0));
        click(step, R.id.sign_sbmit);
    }

    /** Ticks (or unticks) entries in a multi-select's dialog and closes it with OK. */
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

    private static String selected(View form, int id) {
        return ((Spinner) form.findViewById(id)).getSelectedItem().toString();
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
}
