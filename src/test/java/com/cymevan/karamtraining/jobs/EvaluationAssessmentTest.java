/*
 * Tests of the training evaluation form and of a trainee's practical assessment. The evaluation is
 * opened by calling the portal page's AssesmentEDIT bridge with the event row fetched straight
 * from the portal. It must fill its header from that row and post times and radio choices. It
 * refuses to send until the text fields and radio answers are all given, and offline it queues its
 * JSON in ofline_tbl. The assessment adds its scores and sums them, attaches camera photos to two
 * grids and picks a tower photo from a gallery. The gallery is answered by the MediaImages
 * provider, which maps a media id to a DCIM file, and all four files are sent.
 */
package com.cymevan.karamtraining.jobs;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cymevan.karamtraining.FormSupport.MediaStoreImages;
import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.TestSupport;
import com.cymevan.karamtraining.database_classes.Upload_database;
import com.cymevan.karamtraining.fragments.Class_room_fragment;
import com.cymevan.karamtraining.fragments.Web_view;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;

import static com.cymevan.karamtraining.FormSupport.callPage;
import static com.cymevan.karamtraining.FormSupport.nextSecond;
import static com.cymevan.karamtraining.FormSupport.pickTime;
import static com.cymevan.karamtraining.FormSupport.takePhoto;
import static com.cymevan.karamtraining.FormSupport.writeJpeg;
import static com.cymevan.karamtraining.TestSupport.click;
import static com.cymevan.karamtraining.TestSupport.clickDrawer;
import static com.cymevan.karamtraining.TestSupport.count;
import static com.cymevan.karamtraining.TestSupport.idle;
import static com.cymevan.karamtraining.TestSupport.item;
import static com.cymevan.karamtraining.TestSupport.portalList;
import static com.cymevan.karamtraining.TestSupport.row;
import static com.cymevan.karamtraining.TestSupport.setConnected;
import static com.cymevan.karamtraining.TestSupport.shown;
import static com.cymevan.karamtraining.TestSupport.snackbar;
import static com.cymevan.karamtraining.TestSupport.startAsTrainer;
import static com.cymevan.karamtraining.TestSupport.text;
import static com.cymevan.karamtraining.TestSupport.trainee;
import static com.cymevan.karamtraining.TestSupport.traineeCount;
import static com.cymevan.karamtraining.TestSupport.traineeRow;
import static com.cymevan.karamtraining.TestSupport.type;
import static com.cymevan.karamtraining.TestSupport.viewCount;
import static com.cymevan.karamtraining.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The training evaluation form opened from its portal page, and the practical assessment
 * of a trainee with scores, photos and a tower photo from the gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluationAssessmentTest {

    @Before
    public void grantPermissions() {
        // Runs before each test, so the camera and gallery flows have the permissions TestSupport
        // grants.
        TestSupport.grantPermissions();
    }

    @Test
    public void trainingEvaluationPostsTimesAndChoices() throws Exception {
        final MainActivity activity = startAsTrainer();
        // The count comes from the portal itself, not from the app's list.
        final int before = count(portalEvent("21").getString("view_count"));
        View form = openEvaluation(activity);
        // The header fields are filled from the portal row passed to the page call.
        assertEquals("18021", text(form, R.id.ktc_id));
        assertEquals("Skyline Towers Ltd", text(form, R.id.clnt_nam));
        assertEquals("Anil Sharma", text(form, R.id.ctrnr_nam));
        assertEquals("Plot 12, MIDC Bhosari, Pune", text(form, R.id.trning_loc));

        fillRequiredText(form);
        // pickTime returns the text shown, in 12-hour form with a leading zero: 14:15 becomes
        // "02:15 PM".
        assertEquals("08:05 AM", pickTime(form, R.id.reportin_time, 8, 5));
        assertEquals("09:30 AM", pickTime(form, R.id.cls_strt_time, 9, 30));
        assertEquals("12:10 PM", pickTime(form, R.id.lnch_strt_time, 12, 10));
        assertEquals("02:15 PM", pickTime(form, R.id.prctcl_tr_time, 14, 15));
        assertEquals("05:45 PM", pickTime(form, R.id.trng_end_tim, 17, 45));
        // Each radio group is answered by the index of the child that is clicked.
        choose(form, R.id.hira_rg, 1);
        choose(form, R.id.ptw_rg, 2);
        choose(form, R.id.lnch_rg, 1);

        click(form, R.id.sbmit_btn);
        waitFor("the portal's answer", () -> "Training evaluation saved.".equals(snackbar(activity)));
        // With view_count 5 before, the evaluation list must show 6.
        waitFor("the evaluation list counting the new evaluation", () -> viewCount(activity, "21") == before + 1);
    }

    @Test
    public void evaluationIsSentOnlyWithItsRequiredFieldsAndAnswers() throws Exception {
        final MainActivity activity = startAsTrainer();
        int before = count(portalEvent("21").getString("view_count"));
        View form = openEvaluation(activity);

        click(form, R.id.sbmit_btn);
        // An empty submit shows the general message and marks regn_edt as mandatory.
        assertEquals("PLEASE FILL THE REQUIRED FIELD.", snackbar(activity));
        assertEquals("This Field is Mandatory", ((EditText) form.findViewById(R.id.regn_edt)).getError().toString());

        fillRequiredText(form);
        pickTime(form, R.id.reportin_time, 8, 0);
        pickTime(form, R.id.lnch_strt_time, 13, 0);
        pickTime(form, R.id.trng_end_tim, 17, 0);
        click(form, R.id.sbmit_btn);
        // With text and three times filled but no radio answers, a second message stops the
        // submit.
        assertEquals("Please Fill All Mandatory Field", snackbar(activity));

        // After half a second the form is still shown and the portal count is unchanged, so
        // nothing was sent.
        idle(500);
        assertTrue(shown(activity) instanceof Class_room_fragment);
        assertEquals(before, count(portalEvent("21").getString("view_count")));

        // Answered, it goes: offline, it waits in the queue with the fields it sends.
        choose(form, R.id.hira_rg, 1);
        choose(form, R.id.ptw_rg, 2);
        setConnected(activity, false);
        click(form, R.id.sbmit_btn);
        // The newest queued request is the last row of ofline_tbl.
        Cursor queued = new Upload_database(activity).open().getSingle_Rowdata("select data from ofline_tbl");
        assertTrue(queued.moveToLast());
        JSONObject sent = new JSONObject(queued.getString(0));
        // HIRA child 1 is sent as "Yes" and permit-to-work child 2 as "No".
        assertEquals("Yes", sent.getString("hira_done"));
        assertEquals("No", sent.getString("permit_to_work"));
    }

    @Test
    public void practicalAssessmentUploadsScoresPhotosAndTowerPhoto() throws Exception {
        final MainActivity activity = startAsTrainer();
        clickDrawer(activity, R.id.prctcl_astmnt);
        // The count belongs to trainee "1" of event "21".
        final int before = count(trainee(item(activity, "21"), "1").getString("view_count"));
        click(row(activity, "21"), R.id.view_btn);
        waitFor("the trainee list", () -> traineeRow(activity, "1") != null);
        click(traineeRow(activity, "1"), R.id.add_btn);
        View form = shown(activity).getView();

        // Obtained is 38 + 40 = 78, and with a total of 100 the rating also reads 78.
        type(form, R.id.prctcl_scor, "38");
        type(form, R.id.writn_scor, "40");
        type(form, R.id.totl_scor, "100");
        assertEquals("78", text(form, R.id.totl_scor_obtn));
        assertEquals("78", text(form, R.id.rting));
        choose(form, R.id.grad_rg, 1);
        choose(form, R.id.pas_fail_rg, 0);
        type(form, R.id.trne_rmrk, "Steady on the ladder");

        // Two camera photos fill the main list, and the written assessment button adds one to its
        // own grid.
        photo(activity, form, R.id.camera_smile);
        nextSecond();
        photo(activity, form, R.id.camera_smile);
        nextSecond();
        photo(activity, form, R.id.wrtn_ass_pick);
        assertEquals(2, ((RecyclerView) form.findViewById(R.id.list)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) form.findViewById(R.id.wrtn_ass_grid)).getAdapter().getItemCount());

        // Registers MediaImages under the media store's authority, so the picked image's URI
        // resolves through it.
        Robolectric.setupContentProvider(MediaImages.class, MediaStore.AUTHORITY);
        click(form, R.id.tower_photo_pick);
        // The dialog's positive button leads to the gallery pick, as the ACTION_PICK check
        // confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The JPEG is written at DCIM/41.jpg before the result is delivered, so the path the
        // provider returns exists.
        writeJpeg(MediaImages.picture("41"));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "41")));
        assertEquals(View.VISIBLE, form.findViewById(R.id.tower_photo_view).getVisibility());

        click(form, R.id.prctcl_sbmt);
        // Four files: two camera photos, one written assessment photo and the tower photo.
        waitFor("the portal's answer", () -> "Practical assessment saved. 4 file(s) uploaded.".equals(snackbar(activity)));
        waitFor("the trainee list again", () -> traineeRow(activity, "1") != null);
        // After the assessment, the trainee's row shows its view button.
        assertEquals(View.VISIBLE, traineeRow(activity, "1").findViewById(R.id.view_btn).getVisibility());

        clickDrawer(activity, R.id.prctcl_astmnt);
        waitFor("the assessment list counting the trainee's assessment", () -> traineeCount(activity, "21", "1") == before + 1);
        // Pass/fail child 0 is stored as status "Pass".
        assertEquals("Pass", trainee(item(activity, "21"), "1").getString("status"));
    }

    /** The gallery's images as the media store hands them over: each id is a picture in DCIM. */
    public static class MediaImages extends MediaStoreImages {
        static File picture(String id) {
            // Each id maps to a JPEG named after it in DCIM under external storage.
            return new File(Environment.getExternalStorageDirectory(), "DCIM/" + id + ".jpg");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Projection, selection and sort are ignored, and one row with the DATA column is
            // returned.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // A URI ending in "41" yields the path of DCIM/41.jpg.
            cursor.addRow(new Object[]{picture(uri.getLastPathSegment()).getPath()});
            return cursor;
        }
    }

    /** The drawer's evaluation page, then its button, which hands the event's row to the form. */
    private static View openEvaluation(MainActivity activity) throws Exception {
        clickDrawer(activity, R.id.trnig_evaltn);
        // The page's bridge receives the whole event row as JSON, as the page's own button would
        // hand it over.
        callPage(((Web_view) shown(activity)).mWebView, "AssesmentEDIT", portalEvent("21").toString());
        Fragment form = shown(activity);
        // The exact class is required, so another form fails here.
        assertEquals(Class_room_fragment.class, form.getClass());
        return form.getView();
    }

    /**
     * Fills every required text field of the evaluation form.
     */
    private static void fillRequiredText(View form) {
        type(form, R.id.regn_edt, "West");
        type(form, R.id.no_oftrine_edt, "3");
        type(form, R.id.no_ppe_edt, "3");
        type(form, R.id.inchrg_no, "9820012345");
        type(form, R.id.site_inchrg, "R. Deshmukh");
        type(form, R.id.incidnt_edt, "None");
        type(form, R.id.trnr_rem, "Good batch");
    }

    private static void choose(View form, int group, int child) {
        ((ViewGroup) form.findViewById(group)).getChildAt(child).performClick();
    }

    /** The event's row as the portal lists it for training evaluations, asked directly. */
    private static JSONObject portalEvent(String eventId) throws IOException, JSONException {
        // The list is read straight from the portal for the current user as a trainer.
        JSONArray rows = portalList("https://www.training.example/kots/api/get_all_training_evaluation?user_id="
                + MainActivity.user_id + "&usertype=t");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("event_id").equals(eventId)) {
                return rows.getJSONObject(i);
            }
        }
        // A missing event fails the test instead of returning null.
        throw new AssertionError("No event " + eventId);
    }

    /** A photo from the camera screen, in the forms' folder (a static path, set when the class loads). */
    private static void photo(MainActivity activity, View form, int button) throws IOException {
        // The folder comes from Class_room_fragment's static field, where the assessment form
        // looks for its photos.
        takePhoto(activity, form, button, new File(Class_room_fragment.GridViewDemo_ImagePath));
    }
}
