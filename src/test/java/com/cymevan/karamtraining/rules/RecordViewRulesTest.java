package com.cymevan.karamtraining.rules;

import android.os.Bundle;

import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.fragments.Web_view;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Pattern;

import static com.cymevan.karamtraining.TestSupport.startAsTrainer;
import static com.cymevan.karamtraining.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rule of Web_view: the page of each record type. (The record view job test opens the safety check,
 * attendance, medical and evaluation form pages the way the user does.)
 */
@RunWith(RobolectricTestRunner.class)
public class RecordViewRulesTest {

    @Test
    public void eachRecordTypeOpensItsOwnPage() {
        MainActivity activity = startAsTrainer();
        String site = "https://portal.example/kots/", event = "?event_id=21", trainee = "?event_id=21&trainee_id=3";
        Object[][] pages = {
                {3, "Classroom Session View", "view_classroom_session_api.php" + event},
                {4, "Toolbox Talk View", "view_toolbox_talkApi.php" + event},
                {5, "Method Of Instruction", "view_safety_pledge_api.php" + event},
                {11, "Training Evaluation", "view_evaluation_trainer_api.php?evaluation_id=21"},
                {13, "Practical Assessment", "view_practical_assessment_api.php" + trainee},
                {14, "Trainee Feedback", "view_trainee_feedback_api.php" + trainee}};
        for (Object[] page : pages) {
            Web_view view = open(activity, (Integer) page[0], "21");
            assertEquals(page[1], text(view.getView(), R.id.hding_tv));
            // Each load carries the time, so no cached copy of the page is used.
            String url = shadowOf(view.mWebView).getLastLoadedUrl();
            assertTrue(url, url.matches(Pattern.quote(site + page[2]) + "&datetime=\\d{8}_\\d{6}"));
        }
    }

    /** Web_view as the lists open it: arguments frag_id, event_id and (for 12-14) trainee_id. */
    private static Web_view open(MainActivity activity, int fragId, String eventId) {
        Bundle args = new Bundle();
        args.putInt("frag_id", fragId);
        args.putString("event_id", eventId);
        args.putString("trainee_id", "3");
        Web_view view = new Web_view();
        view.setArguments(args);
        activity.getFragmentManager().beginTransaction().replace(MainActivity.fragContainer, view).addToBackStack(null)
                .commitAllowingStateLoss();
        activity.getFragmentManager().executePendingTransactions();
        return view;
    }
}
