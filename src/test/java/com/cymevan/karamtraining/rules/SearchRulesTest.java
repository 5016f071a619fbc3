/*
 * Tests the home screen's search by KOTS ID and by scanned code, the results list and its filter,
 * and answers that arrive after the user has moved on. Typed and scanned IDs below 49500 are
 * refused. The portal then receives the ID with 49500 taken off, and a scanned code gives only the
 * number after its first slash. Scans go through Home's scan button and hand DecoderActivity's
 * result back to the activity. Two tests start the stub portal and build MainActivity with
 * Robolectric, and one of them recreates the activity to check the results list after a
 * configuration change.
 */
package com.cymevan.karamtraining.rules;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.custom_scan.DecoderActivity;
import com.cymevan.karamtraining.custom_scan.result.ResultHandlerFactory;
import com.cymevan.karamtraining.fragments.Download_request_frag;
import com.cymevan.karamtraining.fragments.Home_fragment;
import com.cymevan.karamtraining.fragments.Search_detail_frag;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.portal.PortalServer;

import static com.cymevan.karamtraining.FormSupport.search;
import static com.cymevan.karamtraining.TestSupport.click;
import static com.cymevan.karamtraining.TestSupport.idle;
import static com.cymevan.karamtraining.TestSupport.names;
import static com.cymevan.karamtraining.TestSupport.nextStartedForResult;
import static com.cymevan.karamtraining.TestSupport.shown;
import static com.cymevan.karamtraining.TestSupport.snackbar;
import static com.cymevan.karamtraining.TestSupport.snackbarTexts;
import static com.cymevan.karamtraining.TestSupport.start;
import static com.cymevan.karamtraining.TestSupport.text;
import static com.cymevan.karamtraining.TestSupport.type;
import static com.cymevan.karamtraining.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The KOTS ID offset, the scanned text and its split, the results list kept through a configuration change and its filter. */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {

    @Test
    public void kotsIdBelowTheOffsetIsRefusedAndTheOffsetIsTakenOff() {
        final MainActivity activity = start();
        View home = shown(activity).getView();
        type(home, R.id.ktc_id_edt, "49499");
        click(home, R.id.srch_btn);
        // 49499 is one below the offset of 49500 and is refused at once, with no wait for the
        // portal.
        assertEquals("Please Enter a correct KOTS ID.", snackbar(activity));

        // 49500 asks for trainee 0, whom the portal does not have (the job test's 49502 finds trainee 2).
        type(home, R.id.ktc_id_edt, "49500");
        click(home, R.id.srch_btn);
        // 49500 - 49500 = 0 reaches the portal, which has no trainee 0, so the test waits for its
        // answer.
        waitFor("the portal's answer", () -> "No data Found.".equals(snackbar(activity)));
    }

    @Test
    public void scannedTextGivesTheNumberAfterItsFirstSlash() {
        final MainActivity activity = start();
        View home = shown(activity).getView();
        ((Spinner) home.findViewById(R.id.spnr_srch)).setSelection(3);

        // A code with no slash at all is refused.
        scanned(activity, home, "KOTS49502");
        assertEquals("ID Not Found", takeSnackbar(activity));
        // A code whose text after the slash is not a number is refused.
        scanned(activity, home, "KOTS/ID49502");
        assertEquals("ID Not Found", takeSnackbar(activity));
        // A number below the offset after the slash is refused as well.
        scanned(activity, home, "KOTS/49499");
        assertEquals("ID Not Found", takeSnackbar(activity));

        // The number runs only up to the next slash, so 49503 - 49500 = 3 selects trainee 3, whose
        // detail screen shows Deepak Singh.
        scanned(activity, home, "KOTS/49503/2024");
        // The portal's answer comes later, so the test waits for the detail screen.
        waitFor("the detail screen", () -> shown(activity) instanceof Search_detail_frag);
        assertEquals("Deepak Singh", text(shown(activity).getView(), R.id.name_tv));
    }

    @Test
    public void codesParsedAsAnotherTypeThanTextGiveTheirText() {
        // A URL in a QR code is parsed as a result type other than plain text.
        Result link = new Result("https://www.training.example/kots/49502", null, null, BarcodeFormat.QR_CODE);
        // Its display contents are still the whole scanned text.
        assertEquals("https://www.training.example/kots/49502", ResultHandlerFactory.makeResultHandler(null, link).getDisplayContents());
    }

    @Test
    public void resultsListKeptThroughAConfigurationChangeWiresTheNewActivitysDownloadButton() {
        PortalServer.start();
        // setup takes the activity through create, start and resume, so the search can drive a
        // shown screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        search(controller.get(), 1, "Kiran Scaffolding", "2024-03-01", "2024-03-31");
        // recreate destroys the activity and builds a new one, as a configuration change would;
        // the download button is looked up among the new activity's views.
        MainActivity activity = controller.recreate().get();
        click(activity.findViewById(android.R.id.content), R.id.dwn_btn);
        // The kept results list has wired its button to the new activity, which shows the download
        // request screen.
        assertTrue(shown(activity) instanceof Download_request_frag);
    }

    @Test
    public void answersThatComeAfterTheUserLeftTheirScreenChangeNothing() {
        PortalServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A search is sent, then the user opens Login at once.
        View home = shown(activity).getView();
        type(home, R.id.ktc_id_edt, "49502");
        // The clicks here follow one another straight away, so the search and then the login are
        // still unanswered when the next screen opens.
        home.findViewById(R.id.srch_btn).performClick();
        activity.findViewById(R.id.log_out).performClick();
        // A login is sent, then the user goes Home at once.
        View login = shown(activity).getView();
        type(login, R.id.email_edt, "trainer@training.example");
        type(login, R.id.pass_edt, "trainer123");
        ((Spinner) login.findViewById(R.id.typ_spnr)).setSelection(1);
        login.findViewById(R.id.lgn_btn).performClick();
        activity.findViewById(R.id.home).performClick();
        assertTrue(shown(activity) instanceof Home_fragment);
        // 1.5 s of idle time lets both late answers arrive.
        idle(1500);
        // Neither answer changed the screen or logged the user in.
        assertTrue(shown(activity) instanceof Home_fragment && !MainActivity.loggedIn);
    }

    @Test
    public void resultsFilterMatchesNameModuleOrTraineeIdInAnyCase() {
        // A search of type 2 for Work at Height in March 2024 gives three trainees, in the order
        // listed below.
        View list = search(start(), 2, "Work at Height", "2024-03-01", "2024-03-31");
        SearchView search = (SearchView) list.findViewById(R.id.search_view);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.srch_list);
        List<String> all = Arrays.asList("Suresh Patil", "Manoj Yadav", "Deepak Singh");
        assertEquals(all, names(rows));
        // The name match ignores case.
        search.setQuery("PATIL", false);
        assertEquals(Arrays.asList("Suresh Patil"), names(rows));
        // A trainee id in lower case also matches.
        search.setQuery("kt0003", false);
        assertEquals(Arrays.asList("Deepak Singh"), names(rows));
        // The module name matches every row.
        search.setQuery("height", false);
        assertEquals(all, names(rows));
        search.setQuery("Rescue", false);
        // No field holds "Rescue", so no rows are left.
        assertEquals(Collections.emptyList(), names(rows));
        search.setQuery("", false);
        // An empty query brings all rows back.
        assertEquals(all, names(rows));
    }

    /** Scans through Home's button: DecoderActivity's answer (RESULT_OK, the text as data) is handed back. */
    private static void scanned(MainActivity activity, View home, String text) {
        click(home, R.id.scn_btn);
        // The next activity started for a result must be DecoderActivity; its intent is needed to
        // answer it.
        IntentForResult scan = nextStartedForResult(activity, DecoderActivity.class);
        // The scanned text travels as the result intent's data URI.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(text)));
    }

    /**
     * The text of a snackbar not read before: it waits (running the looper's clock, so an earlier
     * snackbar can leave) for a shown one with text, and blanks that text once read.
     */
    private static String takeSnackbar(MainActivity activity) {
        // The loop runs up to 50 steps of 200 ms each, 10 s of looper clock in all.
        for (int i = 0; i < 50 && (snackbar(activity) == null || snackbar(activity).isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        String text = snackbar(activity);
        // Blanking every snackbar text keeps the next call from returning the same message again.
        for (View view : snackbarTexts(activity)) {
            ((TextView) view).setText("");
        }
        return text;
    }
}
