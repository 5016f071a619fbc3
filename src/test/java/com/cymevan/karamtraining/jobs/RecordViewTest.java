package com.cymevan.karamtraining.jobs;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.fragments.Add_Day_Image_frag;
import com.cymevan.karamtraining.fragments.Class_room_fragment;
import com.cymevan.karamtraining.fragments.Web_view;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;

import static com.cymevan.karamtraining.FormSupport.callPage;
import static com.cymevan.karamtraining.TestSupport.click;
import static com.cymevan.karamtraining.TestSupport.clickDrawer;
import static com.cymevan.karamtraining.TestSupport.idle;
import static com.cymevan.karamtraining.TestSupport.post;
import static com.cymevan.karamtraining.TestSupport.shown;
import static com.cymevan.karamtraining.TestSupport.shownList;
import static com.cymevan.karamtraining.TestSupport.snackbar;
import static com.cymevan.karamtraining.TestSupport.startAsTrainer;
import static com.cymevan.karamtraining.TestSupport.text;
import static com.cymevan.karamtraining.TestSupport.texts;
import static com.cymevan.karamtraining.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The record view (Web_view) reached from the lists' view buttons and the drawer, its print
 * button, the buttons of its page (called on its JavaScript interfaces as the page calls them) and
 * its offline copy. Robolectric's WebView runs no page, so the tests read the URL it was given.
 * (The page's day 2 button is the day image job's, its edit button the attendance job's.)
 */
@RunWith(RobolectricTestRunner.class)
public class RecordViewTest {
    private static final String STAMP = "&datetime=\\d{8}_\\d{6}";

    @Test
    @Config(shadows = PrintSpy.class)
    public void pagesOpenFromTheListsAndTheDrawerAndPrint() {
        MainActivity activity = startAsTrainer();
        view(openList(activity, R.id.sfty_check, "Event ID : 18021"));
        assertPage(activity, "Safety Check View", "https://portal\\.example/kots/view_safety_check_api\\.php\\?event_id=21" + STAMP);
        click(((Fragment) shown(activity)).getView(), R.id.prnt_btn);
        assertEquals("Training Records Print", PrintSpy.jobName);

        clickDrawer(activity, R.id.trnig_evaltn);
        assertPage(activity, "Add Training Evaluation", "https://portal\\.example/kots/training_evaluation_trainer\\.php");

        // A trainee's declaration is viewed from the trainee list of the event's row.
        post(activity, "https://www.training.example/kots/api/add_medial_declaration_post", "event_id", "21", "trainee_id", "1");
        view(openList(activity, R.id.medicl_declrtn, "Event ID : 18021"));
        view(rowWith(activity, "Trainee Name : Suresh Patil"));
        WebView page = assertPage(activity, "Medical Declaration",
                "https://portal\\.example/kots/view_medical_api\\.php\\?event_id=21&trainee_id=1" + STAMP);

        // Its edit button opens the stored declaration in the medical form.
        callPage(page, "MedicalEDIT", "{\"medical_event_id\":\"21\",\"trainee_id\":\"1\",\"medical_id\":\"8\",\"medical_upload\":\"\"}");
        Class_room_fragment form = shown(activity);
        assertEquals("Upload Medical", text(form.getView(), R.id.title_tv));
    }

    /** Robolectric has no print service: this records what the print manager is asked to print. */
    @Implements(PrintManager.class)
    public static class PrintSpy {
        static String jobName;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            jobName = name;
            return null;
        }
    }

    @Test
    public void attendancePageButtonsOpenTheDayImageAndDownloadAFile() throws Exception {
        MainActivity activity = startAsTrainer();
        view(openList(activity, R.id.atndnc_shet, "Event ID : 18021"));
        WebView page = assertPage(activity, "Attendance Sheet View",
                "https://portal\\.example/kots/view_attendance_api\\.php\\?event_id=21" + STAMP);

        callPage(page, "ADD0", "3");
        Add_Day_Image_frag dayImage = shown(activity);
        assertEquals("Add Attendance Image", text(dayImage.getView(), R.id.hding_tv));
        assertEquals("21", dayImage.getArguments().getString("event_id"));
        assertEquals("3", dayImage.getArguments().getString("trainee_id"));
        assertEquals("0", dayImage.getArguments().getString("day"));
        activity.getFragmentManager().popBackStackImmediate();

        // A link needs a file name after its equals sign: without one no download starts, so its
        // progress dialog never shows.
        callPage(page, "DOWNLOAD", "https://www.training.example/kots/uploads/trainee1.png?file=..");
        idle(300);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog);
        }
        callPage(page, "DOWNLOAD", "https://www.training.example/kots/uploads/trainee1.png?file=uploads/trainee1.png");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor("the download", () -> "File Downloading Completed.".equals(snackbar(activity)));
        File downloaded = new File(Environment.getExternalStorageDirectory(), "Karam_Training/Downloads/trainee1.png");
        JsonObject portal = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(System.getProperty("portal.data")))), JsonObject.class);
        assertArrayEquals(Base64.getDecoder().decode(portal.getAsJsonObject("files").get("uploads/trainee1.png").getAsString()),
                Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void offlineTheStoredCopyOfThePageIsShown() {
        MainActivity activity = startAsTrainer();
        View row = openList(activity, R.id.sfty_check, "Event ID : 18021");
        view(row);
        WebView page = assertPage(activity, "Safety Check View", "https://portal\\.example/kots/view_safety_check_api\\.php\\?event_id=21" + STAMP);
        // When the page has loaded, Web_view asks it for its HTML and keeps it; a newer copy replaces it.
        String html = "<head><title>Safety check 21</title></head><body>Skyline Towers Ltd " + System.nanoTime() + "</body>";
        callPage(page, "HTMLOUT", "<body>older copy</body>");
        callPage(page, "HTMLOUT", html);
        activity.getFragmentManager().popBackStackImmediate();

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        view(row);
        Web_view offline = shown(activity);
        assertEquals(null, shadowOf(offline.mWebView).getLastLoadedUrl());
        assertEquals(html, shadowOf(offline.mWebView).getLastLoadData().data);
    }

    /** Presses a row's view button, which the row shows. */
    private static void view(View row) {
        assertEquals(View.VISIBLE, row.findViewById(R.id.view_btn).getVisibility());
        click(row, R.id.view_btn);
    }

    /** Opens a record list from the drawer and answers its row holding text. */
    private static View openList(MainActivity activity, int drawerRow, String text) {
        clickDrawer(activity, drawerRow);
        return rowWith(activity, text);
    }

    /** The row of the shown list holding text, once the list is filled. */
    private static View rowWith(final MainActivity activity, final String text) {
        final View[] found = new View[1];
        waitFor("a row with " + text, () -> {
            ListView list = shownList(activity);
            for (int i = 0; list != null && i < list.getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (texts(row, new ArrayList<String>()).contains(text)) {
                    found[0] = row;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static WebView assertPage(MainActivity activity, String heading, String urlPattern) {
        Web_view view = shown(activity);
        assertEquals(heading, text(view.getView(), R.id.hding_tv));
        String url = shadowOf(view.mWebView).getLastLoadedUrl();
        assertTrue(url, url.matches(urlPattern));
        return view.mWebView;
    }
}
