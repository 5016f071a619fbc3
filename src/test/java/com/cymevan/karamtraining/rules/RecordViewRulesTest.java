package com.cymevan.karamtraining.rules;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.fragments.Web_view;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import static com.cymevan.karamtraining.TestSupport.idle;
import static com.cymevan.karamtraining.TestSupport.snackbar;
import static com.cymevan.karamtraining.TestSupport.startAsTrainer;
import static com.cymevan.karamtraining.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules of Web_view: the page of each record type and the download's file name. */
@RunWith(RobolectricTestRunner.class)
public class RecordViewRulesTest {

    @Test
    public void eachRecordTypeOpensItsOwnPage() {
        MainActivity activity = startAsTrainer();
        String site = "https://portal.example/kots/", event = "?event_id=21", trainee = "?event_id=21&trainee_id=3";
        Object[][] pages = {
                {1, "Safety Check View", "view_safety_check_api.php" + event},
                {2, "Attendance Sheet View", "view_attendance_api.php" + event},
                {3, "Classroom Session View", "view_classroom_session_api.php" + event},
                {4, "Toolbox Talk View", "view_toolbox_talkApi.php" + event},
                {5, "Method Of Instruction", "view_safety_pledge_api.php" + event},
                {11, "Training Evaluation", "view_evaluation_trainer_api.php?evaluation_id=21"},
                {12, "Medical Declaration", "view_medical_api.php" + trainee},
                {13, "Practical Assessment", "view_practical_assessment_api.php" + trainee},
                {14, "Trainee Feedback", "view_trainee_feedback_api.php" + trainee}};
        for (Object[] page : pages) {
            Web_view view = open(activity, (Integer) page[0], "21");
            assertEquals(page[1], ((TextView) view.getView().findViewById(R.id.hding_tv)).getText().toString());
            // Each load carries the time, so no cached copy of the page is used.
            String url = shadowOf(view.mWebView).getLastLoadedUrl();
            assertTrue(url, url.matches(java.util.regex.Pattern.quote(site + page[2]) + "&datetime=\\d{8}_\\d{6}"));
        }
        // The evaluation form is one page for every event, loaded without a time.
        assertEquals(site + "training_evaluation_trainer.php", shadowOf(open(activity, 6, null).mWebView).getLastLoadedUrl());
    }

    @Test
    public void downloadNeedsAFileNameAfterTheEqualsSign() {
        MainActivity activity = startAsTrainer();
        Web_view page = open(activity, 2, "21");
        call(page, "DOWNLOAD", "https://www.training.example/kots/uploads/trainee2.png?file=..");
        idle(300);
        // No download starts: its progress dialog never shows.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog);
        }
        call(page, "DOWNLOAD", "https://www.training.example/kots/uploads/trainee2.png?file=uploads/trainee2.png");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor("the download", () -> "File Downloading Completed.".equals(snackbar(activity)));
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

    /** Calls the page's interface as its script does. */
    private static void call(Web_view page, String name, String argument) {
        Object bridge = shadowOf(page.mWebView).getJavascriptInterface(name);
        try {
            for (Method method : bridge.getClass().getMethods()) {
                if (method.isAnnotationPresent(JavascriptInterface.class)) {
                    method.setAccessible(true);
                    method.invoke(bridge, argument);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
