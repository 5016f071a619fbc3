/*
 * Two tests send a download request from the search screens. One searches by company and date
 * range, then opens the request form from the content view's download button. It must refuse to
 * send without a phone number and, once sent, report two records and return to the result list.
 * The other opens one trainee's detail by ID and reports one record. It then leaves the form
 * before a second answer arrives and checks that the late answer does not move the screen.
 */
package com.cymevan.karamtraining.jobs;

import android.view.View;

import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.fragments.Download_request_frag;
import com.cymevan.karamtraining.fragments.Search_detail_frag;
import com.cymevan.karamtraining.fragments.Search_list_frag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.cymevan.karamtraining.FormSupport.search;
import static com.cymevan.karamtraining.TestSupport.click;
import static com.cymevan.karamtraining.TestSupport.shown;
import static com.cymevan.karamtraining.TestSupport.snackbar;
import static com.cymevan.karamtraining.TestSupport.start;
import static com.cymevan.karamtraining.TestSupport.type;
import static com.cymevan.karamtraining.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A download request for the searched records (name, email, company, phone). */
@RunWith(RobolectricTestRunner.class)
public class DownloadRequestTest {

    @Test
    public void requestFromTheCompanyResultsNeedsAPhoneAndIsSentForApproval() {
        final MainActivity activity = start();
        // The search helper's first argument is passed as 1 and not explained here; the company
        // name and date range select the records.
        search(activity, 1, "Harbour Power & Light Co", "2024-05-01", "2024-05-31");

        // The download button is looked up anywhere under the activity's content view, not only in
        // the shown fragment.
        click(activity.findViewById(android.R.id.content), R.id.dwn_btn);
        assertTrue(shown(activity) instanceof Download_request_frag);
        View form = shown(activity).getView();
        type(form, R.id.name_edt, "Neha Joshi");
        type(form, R.id.email_edt, "neha.joshi@harbourpower.in");
        type(form, R.id.cmpny_edt, "Harbour Power Co");
        click(form, R.id.sbmt_btn);
        // Name, email and company are filled, so the phone is the field that stops the submit.
        assertEquals("Please enter Phone Number", snackbar(activity));

        type(form, R.id.phon_edt, "9820012345");
        click(form, R.id.sbmt_btn);
        // The company search matched two trainees, and the message counts both.
        waitFor("the portal's answer", () -> "Your request to download 2 trainee record(s) has been sent for approval.".equals(snackbar(activity)));
        // A sent request returns to the search result list.
        assertTrue(shown(activity) instanceof Search_list_frag);
    }

    @Test
    public void requestFromOneTraineesDetailAsksForThatTrainee() {
        final MainActivity activity = start();
        // A search by the ID number opens the trainee's detail directly.
        type(shown(activity).getView(), R.id.ktc_id_edt, "49503");
        click(shown(activity).getView(), R.id.srch_btn);
        waitFor("the detail screen", () -> shown(activity) instanceof Search_detail_frag);

        click(activity.findViewById(android.R.id.content), R.id.dwn_btn);
        submitVikasRao(shown(activity).getView());
        waitFor("the portal's answer", () -> "Your request to download 1 trainee record(s) has been sent for approval.".equals(snackbar(activity)));
        // From a detail screen, the request returns to that detail.
        assertTrue(shown(activity) instanceof Search_detail_frag);

        // A request whose answer comes after the user left its form.
        click(activity.findViewById(android.R.id.content), R.id.dwn_btn);
        submitVikasRao(shown(activity).getView());
        // The user goes back while the request is still pending.
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof Search_detail_frag);
        // The progress dialog closing marks the answer's arrival.
        waitFor("the portal's answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        // The late answer must not change the screen.
        assertTrue(shown(activity) instanceof Search_detail_frag);
    }

    /** Fills the download request form of the trainee's detail and submits it, its answer not yet taken. */
    private static void submitVikasRao(View form) {
        type(form, R.id.name_edt, "Vikas Rao");
        type(form, R.id.email_edt, "vikas.rao@kiran.co.in");
        type(form, R.id.cmpny_edt, "Kiran Scaffolding");
        type(form, R.id.phon_edt, "9820054321");
        // The button is pressed directly, and nothing waits for the answer inside this helper.
        form.findViewById(R.id.sbmt_btn).performClick();
    }
}
