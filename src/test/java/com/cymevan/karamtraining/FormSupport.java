package com.cymevan.karamtraining;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Spinner;

import com.cymevan.karamtraining.constants.CameraActivity;
import com.cymevan.karamtraining.fragments.Add_fragment;
import com.cymevan.karamtraining.fragments.Search_list_frag;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import static com.cymevan.karamtraining.TestSupport.click;
import static com.cymevan.karamtraining.TestSupport.idle;
import static com.cymevan.karamtraining.TestSupport.pause;
import static com.cymevan.karamtraining.TestSupport.row;
import static com.cymevan.karamtraining.TestSupport.shown;
import static com.cymevan.karamtraining.TestSupport.text;
import static com.cymevan.karamtraining.TestSupport.type;
import static com.cymevan.karamtraining.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Works the app's forms and screens as their user does: photos from the camera screen, signatures,
 * the safety check's risk form, multi-selects, spinners, pickers, Home's search, the record page's
 * script calls, the camera screen itself, and what the dialogs draw.
 */
public final class FormSupport {
    private static int photos;

    private FormSupport() {
    }

    /**
     * Taps a camera button and answers as CameraActivity does: a JPEG under the name and in the
     * path the intent asks for (the folder expected), and RESULT_OK with its Uri.
     */
    public static File takePhoto(Activity activity, View screen, int button, File folder) throws IOException {
        click(screen, button);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
        File photo = new File(started.intent.getStringExtra("path"), started.intent.getStringExtra("name"));
        assertEquals(folder, photo.getParentFile());
        writeJpeg(photo);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle(100);
        return photo;
    }

    /** Writes a small JPEG, each one in other colours. */
    public static void writeJpeg(File file) throws IOException {
        file.getParentFile().mkdirs();
        photos++;
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, (x * 4) << 16 | (y * 5) << 8 | (photos * 40) & 0xFF);
            }
        }
        ImageIO.write(image, "jpg", file);
    }

    /** Waits for the clock's next second: the camera's file names of some forms are stamped to the second. */
    public static void nextSecond() {
        SimpleDateFormat stamp = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String now = stamp.format(new Date());
        while (stamp.format(new Date()).equals(now)) {
            idle(50);
        }
    }

    /** Draws a stroke on the signature pad the screen's view pad holds. */
    public static void sign(View screen, int pad) {
        View view = ((ViewGroup) screen.findViewById(pad)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 30, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 30, 0));
    }

    /**
     * The risk form of an event of the safety check list shown, for a work activity, as the row's
     * add button and its dialog open it.
     */
    public static View safetyForm(final MainActivity activity, String eventId, int workActivity) {
        click(row(activity, eventId), R.id.add_btn);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.s_wrk_auth_spnr)).setSelection(workActivity);
        click(dialog.getWindow().getDecorView(), R.id.ok_btn);
        waitFor("the risk form", () -> shown(activity) instanceof Add_fragment);
        return shown(activity).getView();
    }

    /** Ticks (or unticks) entries in a multi-select's dialog and closes it with OK. */
    public static void choose(View form, int id, int... entries) {
        form.findViewById(id).performClick();
        idle(50);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int entry : entries) {
            shadowOf(dialog).clickOnItem(entry);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
    }

    public static void select(View form, int id, int position) {
        ((Spinner) form.findViewById(id)).setSelection(position);
        idle(50);
    }

    /** Taps a date field and sets its picker; the text the field then shows. */
    public static String pickDate(View form, int field, int year, int month, int day) {
        click(form, field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return text(form, field);
    }

    /** Taps a time field and sets its picker; the text the field then shows. */
    public static String pickTime(View form, int field, int hour, int minute) {
        click(form, field);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return text(form, field);
    }

    /** Home's search by company (by 1) or module (by 2) between typed dates; the results screen. */
    public static View search(final MainActivity activity, int by, String value, String from, String to) {
        View home = shown(activity).getView();
        ((Spinner) home.findViewById(R.id.spnr_srch)).setSelection(by);
        type(home, by == 1 ? R.id.cmpny_edt : R.id.trning_mdl_edt, value);
        type(home, R.id.frm_dat_tv, from);
        type(home, R.id.to_dat_tv, to);
        click(home, R.id.srch_btn);
        waitFor("the results list", () -> shown(activity) instanceof Search_list_frag);
        return shown(activity).getView();
    }

    /** Calls the page's interface as its script does: the interface's @JavascriptInterface method. */
    public static void callPage(WebView page, String name, String argument) {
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

    /** Adds a camera Robolectric's ShadowCamera offers. */
    public static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** The camera screen started with the extras, its preview surface created. */
    public static CameraActivity openCamera(Intent extras) {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
                extras.setClass(RuntimeEnvironment.getApplication(), CameraActivity.class)).setup().get();
        SurfaceView surface = camera.findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return camera;
    }

    /** The view a dialog of the dialog library shows. */
    public static View content(Dialog dialog) {
        return ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** What the view draws, as Robolectric's canvas records it. */
    public static ShadowCanvas drawing(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    /** The index of the dots dialog's mark drawn in the highlight color, or -1. */
    public static int activeMark(View dots, int highlight) {
        ShadowCanvas canvas = drawing(dots);
        for (int i = 0; i < canvas.getLinePaintHistoryCount(); i++) {
            if (canvas.getDrawnLine(i).paint.getColor() == highlight) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Whether the state read changes within ms milliseconds (the dialogs' timers run in real time
     * and post their ticks to the main looper, which this runs).
     */
    public static boolean changesWithin(Supplier<Object> state, long ms) {
        Object first = state.get();
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            idle(50);
            if (!first.equals(state.get())) {
                return true;
            }
        }
        return false;
    }

    /** The media store's images, as a test hands them to the app: each test answers query. */
    public abstract static class MediaStoreImages extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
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
}
