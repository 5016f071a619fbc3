package com.cymevan.karamtraining.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.Models.Trainee_Model;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.constants.CameraActivity;
import com.cymevan.karamtraining.fragments.All_list_fragment;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import static com.cymevan.karamtraining.TestSupport.click;
import static com.cymevan.karamtraining.TestSupport.idle;
import static com.cymevan.karamtraining.TestSupport.shown;
import static com.cymevan.karamtraining.TestSupport.snackbar;
import static com.cymevan.karamtraining.TestSupport.startAsTrainer;
import static com.cymevan.karamtraining.TestSupport.type;
import static com.cymevan.karamtraining.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 12: the training evaluation form opened from its portal page, and the practical assessment
 * of a trainee with scores, photos and a tower photo from the gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluationAssessmentTest {

    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void trainingEvaluationPostsTimesAndChoices() throws Exception {
        final MainActivity activity = startAsTrainer();
        final int before = count(portalEvent("21").getString("view_count"));
        View form = openEvaluation(activity);
        assertEquals("18021", text(form, R.id.ktc_id));
        assertEquals("Skyline Towers Ltd", text(form, R.id.clnt_nam));
        assertEquals("Anil Sharma", text(form, R.id.ctrnr_nam));
        assertEquals("Plot 12, MIDC Bhosari, Pune", text(form, R.id.trning_loc));

        fillRequiredText(form);
        assertEquals("08:05 AM", pickTime(form, R.id.reportin_time, 8, 5));
        assertEquals("09:30 AM", pickTime(form, R.id.cls_strt_time, 9, 30));
        assertEquals("12:10 PM", pickTime(form, R.id.lnch_strt_time, 12, 10));
        assertEquals("02:15 PM", pickTime(form, R.id.prctcl_tr_time, 14, 15));
        assertEquals("05:45 PM", pickTime(form, R.id.trng_end_tim, 17, 45));
        choose(form, R.id.hira_rg, 1);
        choose(form, R.id.ptw_rg, 2);
        choose(form, R.id.lnch_rg, 1);

        click(form, R.id.sbmit_btn);
        waitFor("the portal's answer", () -> "Training evaluation saved.".equals(snackbar(activity)));
        waitFor("the evaluation list counting the new evaluation", () -> viewCount(activity, "21") == before + 1);
    }

    @Test
    public void evaluationWithAnEmptyRequiredFieldIsNotSent() throws Exception {
        final MainActivity activity = startAsTrainer();
        int before = count(portalEvent("21").getString("view_count"));
        View form = openEvaluation(activity);

        click(form, R.id.sbmit_btn);
        assertEquals("PLEASE FILL THE REQUIRED FIELD.", snackbar(activity));
        assertEquals("This Field is Mandatory", ((EditText) form.findViewById(R.id.regn_edt)).getError().toString());

        fillRequiredText(form);
        pickTime(form, R.id.reportin_time, 8, 0);
        pickTime(form, R.id.lnch_strt_time, 13, 0);
        pickTime(form, R.id.trng_end_tim, 17, 0);
        click(form, R.id.sbmit_btn);
        assertEquals("Please Fill All Mandatory Field", snackbar(activity));

        idle(500);
        assertTrue(shown(activity) instanceof Class_room_fragment);
        assertEquals(before, count(portalEvent("21").getString("view_count")));
    }

    @Test
    public void practicalAssessmentUploadsScoresPhotosAndTowerPhoto() throws Exception {
        final MainActivity activity = startAsTrainer();
        final int before = count(trainee(openList(activity, R.id.prctcl_astmnt, "21"), "1").getString("view_count"));
        rowView(activity, "21", R.id.view_btn).performClick();
        waitFor("the trainee list", () -> traineeRow(activity, "1") != null);
        traineeRow(activity, "1").findViewById(R.id.add_btn).performClick();
        View form = shown(activity).getView();

        type(form, R.id.prctcl_scor, "38");
        type(form, R.id.writn_scor, "40");
        type(form, R.id.totl_scor, "100");
        assertEquals("78", text(form, R.id.totl_scor_obtn));
        assertEquals("78", text(form, R.id.rting));
        choose(form, R.id.grad_rg, 1);
        choose(form, R.id.pas_fail_rg, 0);
        type(form, R.id.trne_rmrk, "Steady on the ladder");

        click(form, R.id.camera_smile);
        capture(activity);
        nextSecond();
        click(form, R.id.camera_smile);
        capture(activity);
        nextSecond();
        click(form, R.id.wrtn_ass_pick);
        capture(activity);
        assertEquals(2, ((RecyclerView) form.findViewById(R.id.list)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) form.findViewById(R.id.wrtn_ass_grid)).getAdapter().getItemCount());

        Robolectric.setupContentProvider(MediaImages.class, MediaStore.AUTHORITY);
        click(form, R.id.tower_photo_pick);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        writeJpeg(MediaImages.picture("41"));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "41")));
        assertEquals(View.VISIBLE, form.findViewById(R.id.tower_photo_view).getVisibility());

        click(form, R.id.prctcl_sbmt);
        waitFor("the portal's answer", () -> "Practical assessment saved. 4 file(s) uploaded.".equals(snackbar(activity)));
        waitFor("the trainee list again", () -> traineeRow(activity, "1") != null);
        assertEquals(View.VISIBLE, traineeRow(activity, "1").findViewById(R.id.view_btn).getVisibility());

        click(activity.findViewById(android.R.id.content), R.id.prctcl_astmnt);
        waitFor("the assessment list counting the trainee's assessment", () -> traineeCount(activity, "21", "1") == before + 1);
        assertEquals("Pass", trainee(row(activity, "21"), "1").getString("status"));
    }

    /** The gallery's images as the media store hands them over: each id is a picture in DCIM. */
    public static class MediaImages extends ContentProvider {
        static File picture(String id) {
            return new File(Environment.getExternalStorageDirectory(), "DCIM/" + id + ".jpg");
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picture(uri.getLastPathSegment()).getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The drawer's evaluation page, then its button, which hands the event's row to the form. */
    private static View openEvaluation(MainActivity activity) throws Exception {
        click(activity.findViewById(android.R.id.content), R.id.trnig_evaltn);
        Web_view page = shown(activity);
        Object button = shadowOf(page.mWebView).getJavascriptInterface("AssesmentEDIT");
        Method editClick = button.getClass().getMethod("edit_click", String.class);
        editClick.setAccessible(true);
        editClick.invoke(button, portalEvent("21").toString());
        Fragment form = shown(activity);
        assertEquals(Class_room_fragment.class, form.getClass());
        return form.getView();
    }

    private static void fillRequiredText(View form) {
        type(form, R.id.regn_edt, "West");
        type(form, R.id.no_oftrine_edt, "3");
        type(form, R.id.no_ppe_edt, "3");
        type(form, R.id.inchrg_no, "9820012345");
        type(form, R.id.site_inchrg, "R. Deshmukh");
        type(form, R.id.incidnt_edt, "None");
        type(form, R.id.trnr_rem, "Good batch");
    }

    private static String pickTime(View form, int field, int hour, int minute) {
        click(form, field);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return text(form, field);
    }

    private static void choose(View form, int group, int child) {
        ((ViewGroup) form.findViewById(group)).getChildAt(child).performClick();
    }

    /** The event's row as the portal lists it for training evaluations, asked directly. */
    private static JSONObject portalEvent(String eventId) throws IOException, JSONException {
        try (InputStream in = new URL("https://www.training.example/kots/api/get_all_training_evaluation?user_id="
                + MainActivity.user_id + "&usertype=t").openStream()) {
            JSONArray rows = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < rows.length(); i++) {
                if (rows.getJSONObject(i).getString("event_id").equals(eventId)) {
                    return rows.getJSONObject(i);
                }
            }
        }
        throw new AssertionError("No event " + eventId);
    }

    /** Answers the camera screen the form started: a JPEG under the given name and folder, RESULT_OK. */
    private static void capture(MainActivity activity) throws IOException {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(Class_room_fragment.GridViewDemo_ImagePath, started.intent.getStringExtra("path"));
        File photo = new File(started.intent.getStringExtra("path"), started.intent.getStringExtra("name"));
        writeJpeg(photo);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle(100);
    }

    private static void writeJpeg(File file) throws IOException {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, (x * 4) << 16 | (y * 5) << 8 | 0x60);
            }
        }
        ImageIO.write(image, "jpg", file);
    }

    /** Waits for the clock's next second: the camera's file names are stamped to the second. */
    private static void nextSecond() {
        SimpleDateFormat stamp = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String now = stamp.format(new Date());
        while (stamp.format(new Date()).equals(now)) {
            idle(50);
        }
    }

    private static JSONObject openList(final MainActivity activity, int drawerRow, final String eventId) {
        click(activity.findViewById(android.R.id.content), drawerRow);
        waitFor("the record list", () -> row(activity, eventId) != null);
        return row(activity, eventId);
    }

    /** The event's row in the record list shown, or null before the list has come. */
    private static JSONObject row(MainActivity activity, String eventId) {
        ListAdapter adapter = listAdapter(activity);
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof JSONObject && ((JSONObject) adapter.getItem(i)).optString("event_id").equals(eventId)) {
                return (JSONObject) adapter.getItem(i);
            }
        }
        return null;
    }

    private static View rowView(MainActivity activity, String eventId, int button) {
        ListView list = (ListView) shown(activity).getView().findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((JSONObject) list.getAdapter().getItem(i)).optString("event_id").equals(eventId)) {
                return list.getAdapter().getView(i, null, list).findViewById(button);
            }
        }
        throw new AssertionError("No row for event " + eventId);
    }

    private static View traineeRow(MainActivity activity, String traineeId) {
        ListAdapter adapter = listAdapter(activity);
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Trainee_Model && ((Trainee_Model) adapter.getItem(i)).getTrainee_id().equals(traineeId)) {
                return adapter.getView(i, null, (ListView) shown(activity).getView().findViewById(R.id.list));
            }
        }
        return null;
    }

    private static ListAdapter listAdapter(MainActivity activity) {
        Fragment fragment = shown(activity);
        return fragment instanceof All_list_fragment && fragment.getView() != null
                ? ((ListView) fragment.getView().findViewById(R.id.list)).getAdapter() : null;
    }

    private static JSONObject trainee(JSONObject row, String traineeId) throws JSONException {
        JSONArray trainees = row.getJSONArray("trainee_list");
        for (int i = 0; i < trainees.length(); i++) {
            if (trainees.getJSONObject(i).getString("trainee_id").equals(traineeId)) {
                return trainees.getJSONObject(i);
            }
        }
        throw new AssertionError("No trainee " + traineeId);
    }

    private static int viewCount(MainActivity activity, String eventId) {
        JSONObject row = row(activity, eventId);
        return row == null ? -1 : count(row.optString("view_count"));
    }

    private static int traineeCount(MainActivity activity, String eventId, String traineeId) {
        JSONObject row = row(activity, eventId);
        try {
            return row == null ? -1 : count(trainee(row, traineeId).getString("view_count"));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static int count(String viewCount) {
        return viewCount.isEmpty() ? 0 : Integer.parseInt(viewCount);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
