/*
 * Drives the safety check form, opened from the drawer by a trainer, through Robolectric and reads
 * back what the form derives and what it refuses. The first test moves the likelihood and severity
 * spinners of the evaluation pair and of the control pair, and reads each pair's risk-level
 * spinner after every step. The second test fills every field, then clears each of the three
 * multi-select spinners in turn to see the submit refused. Finally it submits and reads the map
 * handed as "data" to the signature screen.
 */
package com.cymevan.karamtraining.rules;

import android.view.View;
import android.widget.Spinner;

import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.TestSupport;
import com.cymevan.karamtraining.fragments.Add_fragment;
import com.cymevan.karamtraining.fragments.Signature_fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static com.cymevan.karamtraining.FormSupport.choose;
import static com.cymevan.karamtraining.FormSupport.safetyForm;
import static com.cymevan.karamtraining.FormSupport.select;
import static com.cymevan.karamtraining.TestSupport.click;
import static com.cymevan.karamtraining.TestSupport.clickDrawer;
import static com.cymevan.karamtraining.TestSupport.shown;
import static com.cymevan.karamtraining.TestSupport.snackbar;
import static com.cymevan.karamtraining.TestSupport.startAsTrainer;
import static com.cymevan.karamtraining.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules the safety form rests on: L x S, and the multi-select text. (The attendance trainee
 * limit is shown by the attendance job test, which fills an event up to it.)
 */
@RunWith(RobolectricTestRunner.class)
public class FormRulesTest {

    @Before
    public void grantPermissions() {
        // Runs before each test in this class, ahead of the activity that the test starts.
        TestSupport.grantPermissions();
    }

    @Test
    public void riskLevelIsLikelihoodTimesSeverityForEachPair() {
        // The safety check job test sends 3 x 4 = 12 and 2 x 2 = 4.
        MainActivity activity = startAsTrainer();
        clickDrawer(activity, R.id.sfty_check);
        View form = safetyForm(activity, "21", 3);
        select(form, R.id.rsk_evl_l, 5);
        // Until severity is chosen, the risk level stays at position 0, so likelihood alone gives
        // no product.
        assertEquals(0, ((Spinner) form.findViewById(R.id.rsk_evl_rl)).getSelectedItemPosition());
        select(form, R.id.rsk_evl_s, 4);
        // Likelihood 5 with severity 4 gives 5 x 4 = 20; moving severity to 5 then gives 25, so a
        // change to either spinner recomputes the level.
        assertEquals("20", selected(form, R.id.rsk_evl_rl));
        select(form, R.id.rsk_evl_s, 5);
        assertEquals("25", selected(form, R.id.rsk_evl_rl));
        // Dropping both spinners to 1 checks the low end: 1 x 1 = 1.
        select(form, R.id.rsk_evl_l, 1);
        select(form, R.id.rsk_evl_s, 1);
        assertEquals("1", selected(form, R.id.rsk_evl_rl));

        // Severity is set before likelihood here, the reverse of the evaluation pair's order, and
        // 3 x 2 = 6 still results.
        select(form, R.id.rsk_cntrl_s, 3);
        select(form, R.id.rsk_cntrl_l, 2);
        assertEquals("6", selected(form, R.id.rsk_cntrl_rl));
        select(form, R.id.rsk_cntrl_s, 4);
        assertEquals("8", selected(form, R.id.rsk_cntrl_rl));
        // The evaluation's level stays at 1 after the control pair changed, so each pair feeds
        // only its own risk level.
        assertEquals("1", selected(form, R.id.rsk_evl_rl));
    }

    @Test
    public void multiSelectTextIsSentAndEachEmptyChoiceIsRefused() {
        final MainActivity activity = startAsTrainer();
        clickDrawer(activity, R.id.sfty_check);
        View form = safetyForm(activity, "21", 1);
        // The three arrays run in parallel: index i holds a multi-select spinner, the prompt it
        // shows when nothing is ticked, and the item positions ticked in it.
        int[] multi = {R.id.hzrd_spnr, R.id.effect_spnr, R.id.adtnl_cntrl};
        String[] prompts = {"Please select hazards", "Please select Effect", "Please select Additional control measures"};
        int[][] ticks = {{0, 1}, {0, 3}, {2}};
        for (int i = 0; i < multi.length; i++) {
            choose(form, multi[i], ticks[i]);
        }
        // Evaluation 2 x 3 and control 1 x 3 are the pairs whose products, 6 and 3, appear in the
        // sent map at the end.
        select(form, R.id.rsk_evl_l, 2);
        select(form, R.id.rsk_evl_s, 3);
        select(form, R.id.rsk_cntrl_l, 1);
        select(form, R.id.rsk_cntrl_s, 3);
        select(form, R.id.rsk_lvl_acpt, 2);
        type(form, R.id.exit_cntrl_edt, "Site walk done");
        type(form, R.id.rsk_cntrl_rem, "Work stops in heavy rain");

        for (int i = 0; i < multi.length; i++) {
            // Choosing the same ticks a second time leaves the spinner on its prompt, as the next
            // assertion checks, so it clears the choice. The matching call at the end of the loop
            // ticks them again before the next spinner is cleared.
            choose(form, multi[i], ticks[i]);
            assertEquals(prompts[i], selected(form, multi[i]));
            click(form, R.id.sbmit_btn);
            // With one multi-select empty, the submit keeps the form on screen and shows the
            // required-field snackbar, while the other two still hold their ticks.
            assertTrue("empty choice " + prompts[i] + " passed", shown(activity) instanceof Add_fragment);
            assertEquals("PLEASE FILL THE REQUIRED FIELD.", snackbar(activity));
            choose(form, multi[i], ticks[i]);
        }
        // The spinner shows each ticked item followed by a comma and a line break. The sent value
        // below joins the same items with commas only and has no trailing comma.
        assertEquals("Fatality,\nSlips and Trips,\n", selected(form, R.id.effect_spnr));
        click(form, R.id.sbmit_btn);
        assertTrue(shown(activity) instanceof Signature_fragment);
        HashMap<?, ?> sent = (HashMap<?, ?>) shown(activity).getArguments().getSerializable("data");
        assertEquals("Untidy site,Heavy Rain", sent.get("hazards"));
        assertEquals("Fatality,Slips and Trips", sent.get("effect"));
        assertEquals("Good house keeping", sent.get("risk_control_additional"));
        assertEquals("6", sent.get("risk_evaluation_rl"));
        assertEquals("3", sent.get("risk_control_rl"));
        // This is the value sent as sub_work_activity for a form opened with 1 as the last
        // argument of safetyForm.
        assertEquals("Work/Environment Condition", sent.get("sub_work_activity"));
    }

    /**
     * Returns the text of the spinner's selected item, whether that is a derived risk level or a
     * multi-select's shown text or prompt.
     */
    private static String selected(View form, int id) {
        return ((Spinner) form.findViewById(id)).getSelectedItem().toString();
    }
}
