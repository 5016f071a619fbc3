/*
 * Tests the score fields of a trainee's practical assessment form and the reloading of a stored
 * assessment. Each test opens event 21's assessment list from the drawer and presses a button on
 * trainee 3's row. The add button gives an empty form, whose total obtained and rating are read
 * after every typed score. The view button gives the record page; a stored assessment is passed
 * into it as JSON through its AssesmentEDIT call. The reloaded form is then checked for its
 * scores, its grade and pass/fail radios, its photo lists, and a rating that still recomputes.
 */
package com.cymevan.karamtraining.rules;

import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.TestSupport;
import com.cymevan.karamtraining.fragments.Class_room_fragment;
import com.cymevan.karamtraining.fragments.Web_view;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.cymevan.karamtraining.FormSupport.callPage;
import static com.cymevan.karamtraining.TestSupport.click;
import static com.cymevan.karamtraining.TestSupport.clickDrawer;
import static com.cymevan.karamtraining.TestSupport.row;
import static com.cymevan.karamtraining.TestSupport.shown;
import static com.cymevan.karamtraining.TestSupport.startAsTrainer;
import static com.cymevan.karamtraining.TestSupport.text;
import static com.cymevan.karamtraining.TestSupport.traineeRow;
import static com.cymevan.karamtraining.TestSupport.type;
import static com.cymevan.karamtraining.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The practical assessment's scores: total obtained is practical plus written, the rating is the
 * truncated percentage of the total score, recomputed only when both are above zero; a stored
 * assessment brings back its scores, grade and pass/fail, and one without them still opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PracticalRulesTest {

    @Before
    public void grantPermissions() {
        // Runs before each test of this class.
        TestSupport.grantPermissions();
    }

    @Test
    public void totalAndRatingFollowTheScores() {
        MainActivity activity = startAsTrainer();
        View form = openTrainee(activity, R.id.add_btn);

        // With only practical 30 typed, the total obtained is 30, and the rating stays blank
        // because there is no total score.
        type(form, R.id.prctcl_scor, "30");
        assertScores(form, "30", "");
        type(form, R.id.totl_scor, "60");
        // With a total score of 60, the rating is 30 / 60 = 50%.
        assertScores(form, "30", "50");
        type(form, R.id.writn_scor, "25");
        // Adding written 25 gives obtained 30 + 25 = 55, and a rating of 55 / 60 = 91.67,
        // truncated to 91.
        assertScores(form, "55", "91");
        type(form, R.id.prctcl_scor, "");
        // A cleared practical counts as 0, giving obtained 25 and a rating of 25 / 60 = 41.67,
        // shown as 41.
        assertScores(form, "25", "41");
        // A total score of 0 leaves the last rating in place.
        type(form, R.id.totl_scor, "0");
        assertScores(form, "25", "41");
        type(form, R.id.totl_scor, "25");
        // A total of 25 above zero recomputes the rating: 25 / 25 = 100.
        assertScores(form, "25", "100");
        // So does an obtained score of 0; the smallest score above it counts again.
        type(form, R.id.writn_scor, "");
        // Clearing written makes obtained 0, and the rating stays at 100 from before.
        assertScores(form, "0", "100");
        // Obtained typed directly as 1 recomputes the rating: 1 / 25 = 4.
        type(form, R.id.totl_scor_obtn, "1");
        assertScores(form, "1", "4");
    }

    @Test
    public void storedAssessmentBringsBackScoresGradeAndPassFail() throws Exception {
        MainActivity activity = startAsTrainer();
        openTrainee(activity, R.id.view_btn);
        Web_view page = shown(activity);
        // The view button opens the record page, identified here by its heading, before any form
        // appears.
        assertEquals("Practical Assessment", text(page.getView(), R.id.hding_tv));
        // Hands over the stored assessment the way the record page does to edit it; the form then
        // takes the page's place.
        callPage(page.mWebView, "AssesmentEDIT", stored("V.Good", "Absent"));
        Fragment fragment = shown(activity);
        // Checks the exact class, so a subclass would not pass.
        assertEquals(Class_room_fragment.class, fragment.getClass());
        View form = fragment.getView();

        assertEquals("30", text(form, R.id.prctcl_scor));
        assertEquals("37", text(form, R.id.writn_scor));
        assertEquals("90", text(form, R.id.totl_scor));
        // The total obtained is 30 + 37 = 67, and 67 / 90 = 74.4 is shown as 74, matching the
        // stored rating.
        assertScores(form, "67", "74");
        assertEquals("V.Good", checked(form, R.id.grad_rg));
        assertEquals("Absent", checked(form, R.id.pas_fail_rg));
        // Two photos come from assessment_upload1's JSON array while assessment_upload_api is
        // empty. One comes from written_upload_api while written_upload1 is empty, so either key
        // of a pair can supply its list.
        assertEquals(2, ((RecyclerView) form.findViewById(R.id.list)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) form.findViewById(R.id.wrtn_ass_grid)).getAdapter().getItemCount());
        // With only tower_photo1 set, the tower photo view is still visible.
        assertEquals(View.VISIBLE, form.findViewById(R.id.tower_photo_view).getVisibility());

        type(form, R.id.writn_scor, "45");
        // The reloaded form still recomputes: 30 + 45 = 75, and 75 / 90 = 83.3, shown as 83.
        assertScores(form, "75", "83");
    }

    @Test
    public void storedAssessmentWithoutGradeOrPassFailOpens() throws Exception {
        MainActivity activity = startAsTrainer();
        openTrainee(activity, R.id.view_btn);
        callPage(((Web_view) shown(activity)).mWebView, "AssesmentEDIT", stored("", ""));
        View form = shown(activity).getView();
        // -1 is RadioGroup's id for no checked button, so empty grade and pass/fail values leave
        // both groups unchecked.
        assertEquals(-1, ((RadioGroup) form.findViewById(R.id.grad_rg)).getCheckedRadioButtonId());
        assertEquals(-1, ((RadioGroup) form.findViewById(R.id.pas_fail_rg)).getCheckedRadioButtonId());
        // The written photo list still loads when the radios have nothing to restore.
        assertEquals(1, ((RecyclerView) form.findViewById(R.id.wrtn_ass_grid)).getAdapter().getItemCount());
    }

    /** A stored assessment of trainee 3 as its record page hands it over. */
    private static String stored(String grade, String passFail) throws Exception {
        // The keys are the ones the record page hands over; only grade and pass_fail vary between
        // the tests.
        return new JSONObject().put("event_id", "21").put("trainee_id", "3").put("practical_assessment_id", "7")
                .put("practicla_score", "30").put("written_score", "37").put("trainee_remark", "Needs practice")
                .put("total_score_obtained", "67").put("total_score", "90").put("rating", "74")
                .put("grade", grade).put("pass_fail", passFail)
                .put("assessment_upload_api", "").put("assessment_upload1", "[\"p1.jpg\",\"p2.jpg\"]")
                .put("written_upload_api", "[\"w1.jpg\"]").put("written_upload1", "")
                .put("tower_photo_api", "").put("tower_photo1", "t1.jpg").toString();
    }

    /** Assessment list of event 21 from the drawer, then a button of trainee 3's row. */
    private static View openTrainee(final MainActivity activity, int button) {
        clickDrawer(activity, R.id.prctcl_astmnt);
        click(row(activity, "21"), R.id.view_btn);
        // The trainee rows arrive after the event row is clicked, so the test polls until trainee
        // 3's row exists.
        waitFor("the trainee list", () -> traineeRow(activity, "3") != null);
        click(traineeRow(activity, "3"), button);
        return shown(activity).getView();
    }

    private static void assertScores(View form, String totalObtained, String rating) {
        assertEquals(totalObtained, text(form, R.id.totl_scor_obtn));
        assertEquals(rating, text(form, R.id.rting));
    }

    private static String checked(View form, int group) {
        RadioGroup radios = (RadioGroup) form.findViewById(group);
        // The check comes first, so an unchecked group fails here with a plain assertion rather
        // than at the lookup below.
        assertTrue(radios.getCheckedRadioButtonId() != -1);
        return ((RadioButton) radios.findViewById(radios.getCheckedRadioButtonId())).getText().toString();
    }
}
