/*
 * Drives the forgot-password flow under Robolectric. The test logs out to reach the login form,
 * types an email and presses the forgot button. It then builds the screen that the login form
 * started, from the intent it used. On that screen it submits three times: a registered email, an
 * unregistered one and an empty field. Each time it checks the latest toast, using the toast count
 * so each answer is matched to its own submission.
 */
package com.cymevan.karamtraining.jobs;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.cymevan.karamtraining.Forgot_paswrd_Activity;
import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.cymevan.karamtraining.TestSupport.click;
import static com.cymevan.karamtraining.TestSupport.shown;
import static com.cymevan.karamtraining.TestSupport.start;
import static com.cymevan.karamtraining.TestSupport.type;
import static com.cymevan.karamtraining.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The forgot password screen, opened from the login form with its email. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Test
    public void loginFormOpensForgotScreenWhichSendsTheEmailAndRefusesAnEmptyOne() {
        MainActivity activity = start();
        // Pressing log_out first makes the login form the shown fragment, so the form read on the
        // next line is the login form.
        click(activity.findViewById(android.R.id.content), R.id.log_out);
        View form = shown(activity).getView();
        type(form, R.id.email_edt, "anil+cotrainer@training.example");
        click(form, R.id.fogt_btn);

        Intent started;
        // Other activities may already sit in the queue of started intents. Intents with no
        // component, or with another class, are skipped until one names Forgot_paswrd_Activity.
        do {
            started = shadowOf(activity).getNextStartedActivity();
        } while (started.getComponent() == null || !Forgot_paswrd_Activity.class.getName().equals(started.getComponent().getClassName()));
        // Building the activity from the captured intent gives it the extras the login form set,
        // so the email field below is expected to arrive prefilled.
        Forgot_paswrd_Activity forgot = Robolectric.buildActivity(Forgot_paswrd_Activity.class, started).setup().get();
        EditText email = (EditText) forgot.findViewById(R.id.frgt_email_edt);
        assertEquals("anil+cotrainer@training.example", email.getText().toString());

        click(forgot.getWindow().getDecorView(), R.id.frgt_sbmt_btn);
        waitFor("the portal's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your password has been sent to anil+cotrainer@training.example.", ShadowToast.getTextOfLatestToast());

        email.setText("nobody@training.example");
        click(forgot.getWindow().getDecorView(), R.id.frgt_sbmt_btn);
        // The wait checks for a count of 2 rather than a non-null latest toast, because the first
        // toast would already satisfy that.
        waitFor("the second answer", () -> ShadowToast.shownToastCount() == 2);
        assertEquals("This email is not registered.", ShadowToast.getTextOfLatestToast());

        email.setText("");
        click(forgot.getWindow().getDecorView(), R.id.frgt_sbmt_btn);
        // The empty-email toast is checked right after the click with no wait. A count of 3 shows
        // exactly one new toast was added.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("Enter A Valid Email.", ShadowToast.getTextOfLatestToast());
    }
}
