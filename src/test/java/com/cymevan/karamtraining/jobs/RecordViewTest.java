package com.cymevan.karamtraining.jobs;

import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.Network_Services.Karam_Main_Request;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.fragments.Add_Day_Image_frag;
import com.cymevan.karamtraining.fragments.Add_fragment;
import com.cymevan.karamtraining.fragments.All_list_fragment;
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

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import static com.cymevan.karamtraining.TestSupport.click;
import static com.cymevan.karamtraining.TestSupport.shown;
import static com.cymevan.karamtraining.TestSupport.snackbar;
import static com.cymevan.karamtraining.TestSupport.startAsTrainer;
import static com.cymevan.karamtraining.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 13: the record view (Web_view) reached from the lists' view buttons and the drawer, its print
 * button, the buttons of its page (called on its JavaScript interfaces as the page calls them) and
 * its offline copy. Robolectric's WebView runs no page, so the tests read the URL it was given.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordViewTest {
    private static final String STAMP = "&datetime=\\d{8}_\\d{6}";

    @Test
    public void pagesOpenFromTheListsAndTheDrawer() {
        MainActivity activity = startAsTrainer();
        view(openList(activity, R.id.sfty_check, "Event ID : 18021"));
        assertPage(activity, "Safety Check View", "https://portal\\.example/kots/view_safety_check_api\\.php\\?event_id=21" + STAMP);

        click(activity.findViewById(android.R.id.content), R.id.trnig_evaltn);
        assertPage(activity, "Add Training Evaluation", "https://portal\\.example/kots/training_evaluation_trainer\\.php");

        // A trainee's declaration is viewed from the trainee list of the event's row.
        post(activity, "https://www.training.example/kots/api/add_medial_declaration_post", "event_id", "21", "trainee_id", "1");
        view(openList(activity, R.id.medicl_declrtn, "Event ID : 18021"));
        view(row(activity, "Trainee Name : Suresh Patil"));
        WebView page = assertPage(activity, "Medical Declaration",
                "https://portal\\.example/kots/view_medical_api\\.php\\?event_id=21&trainee_id=1" + STAMP);

        // Its edit button opens the stored declaration in the medical form.
        callPage(page, "MedicalEDIT", "{\"medical_event_id\":\"21\",\"trainee_id\":\"1\",\"medical_id\":\"8\",\"medical_upload\":\"\"}");
        Class_room_fragment form = shown(activity);
        assertEquals("Upload Medical", ((TextView) form.getView().findViewById(R.id.title_tv)).getText().toString());
    }

    @Test
    public void attendancePageButtonsOpenDayImagesEditAndDownload() throws Exception {
        MainActivity activity = startAsTrainer();
        view(openList(activity, R.id.atndnc_shet, "Event ID : 18021"));
        WebView page = assertPage(activity, "Attendance Sheet View",
                "https://portal\\.example/kots/view_attendance_api\\.php\\?event_id=21" + STAMP);

        callPage(page, "ADD0", "3");
        assertDayImage(activity, "Add Attendance Image", "0");
        callPage(page, "ADD2", "3");
        assertDayImage(activity, "Add Attendance Day 2 Image", "2");

        callPage(page, "EDIT", ("{'attendant_id':'3','event_id':'21','trainee_name':'Deepak Singh','organisation':'Kiran Scaffolding',"
                + "'parent_company':'Kiran Group','account':'Kiran Pune','adharno':'432143214321','employee_id':'KS-07',"
                + "'designation':'Scaffolder','qualification':'ITI','dob':'01-01-1990','blood_group':'O+',"
                + "'mobile_number':'9820011111','emergency_number':'9820022222','email_id':'deepak@kiran.example'}").replace('\'', '"'));
        View form = ((Add_fragment) shown(activity)).getView();
        assertEquals("Deepak Singh", ((TextView) form.findViewById(R.id.tr_nam)).getText().toString());
        assertEquals("KS-07", ((TextView) form.findViewById(R.id.emp_id)).getText().toString());
        assertEquals("Update", ((TextView) form.findViewById(R.id.atnds_sbmit)).getText().toString());
        activity.getFragmentManager().popBackStackImmediate();

        callPage(page, "DOWNLOAD", "https://www.training.example/kots/uploads/trainee1.png?file=uploads/trainee1.png");
        waitFor("the download", () -> "File Downloading Completed.".equals(snackbar(activity)));
        File downloaded = new File(Environment.getExternalStorageDirectory(), "Karam_Training/Downloads/trainee1.png");
        JsonObject portal = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(System.getProperty("portal.data")))), JsonObject.class);
        assertArrayEquals(Base64.getDecoder().decode(portal.getAsJsonObject("files").get("uploads/trainee1.png").getAsString()),
                Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    @Config(shadows = PrintSpy.class)
    public void printSendsThePageToThePrintManager() {
        MainActivity activity = startAsTrainer();
        view(openList(activity, R.id.sfty_check, "Event ID : 18022"));
        assertPage(activity, "Safety Check View", "https://portal\\.example/kots/view_safety_check_api\\.php\\?event_id=22" + STAMP);
        click(((Fragment) shown(activity)).getView(), R.id.prnt_btn);
        assertEquals("Training Records Print", PrintSpy.jobName);
    }

    /** Robolectric has no print service: this records what the print manager is asked to print. */
    @Implements(PrintManager.class)
    public static class PrintSpy {
        static String jobName;
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            jobName = name;
            adapter = documentAdapter;
            return null;
        }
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
        click(activity.findViewById(android.R.id.content), drawerRow);
        return row(activity, text);
    }

    /** The row of the shown list holding text, once the list is filled. */
    private static View row(final MainActivity activity, final String text) {
        final View[] found = new View[1];
        waitFor("a row with " + text, () -> {
            if (!(shown(activity) instanceof All_list_fragment) || shown(activity).getView() == null) {
                return false;
            }
            ListView list = shown(activity).getView().findViewById(R.id.list);
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (texts(row, new ArrayList<String>()).contains(text)) {
                    found[0] = row;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    private static WebView assertPage(MainActivity activity, String heading, String urlPattern) {
        Web_view view = shown(activity);
        assertEquals(heading, ((TextView) view.getView().findViewById(R.id.hding_tv)).getText().toString());
        String url = shadowOf(view.mWebView).getLastLoadedUrl();
        assertTrue(url, url.matches(urlPattern));
        return view.mWebView;
    }

    private static void assertDayImage(MainActivity activity, String heading, String day) {
        Add_Day_Image_frag dayImage = shown(activity);
        assertEquals(heading, ((TextView) dayImage.getView().findViewById(R.id.hding_tv)).getText().toString());
        assertEquals("21", dayImage.getArguments().getString("event_id"));
        assertEquals("3", dayImage.getArguments().getString("trainee_id"));
        assertEquals(day, dayImage.getArguments().getString("day"));
        activity.getFragmentManager().popBackStackImmediate();
    }

    /** Calls the page's interface as its script does: the interface's @JavascriptInterface method. */
    private static void callPage(WebView page, String name, String argument) {
        Object bridge = shadowOf(page).getJavascriptInterface(name);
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
        ((MainActivity) page.getContext()).getFragmentManager().executePendingTransactions();
    }

    private static void post(MainActivity activity, String url, String... fields) {
        HashMap<String, String> form = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            form.put(fields[i], fields[i + 1]);
        }
        final String[] answer = new String[1];
        new Karam_Main_Request(activity).make_post_request(url, form, new Karam_Main_Request.ResponseListener() {
            @Override
            public void onResponse(String response) {
                answer[0] = response;
            }

            @Override
            public void onError(String error) {
                answer[0] = error;
            }
        });
        waitFor("the post", () -> answer[0] != null);
        assertTrue(answer[0], answer[0].contains("saved"));
    }
}
