package com.cymevan.karamtraining.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.database_classes.Upload_database;
import com.cymevan.karamtraining.fragments.All_list_fragment;
import com.cymevan.karamtraining.fragments.Class_room_fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.cymevan.karamtraining.TestSupport.click;
import static com.cymevan.karamtraining.TestSupport.idle;
import static com.cymevan.karamtraining.TestSupport.shown;
import static com.cymevan.karamtraining.TestSupport.snackbar;
import static com.cymevan.karamtraining.TestSupport.startAsTrainer;
import static com.cymevan.karamtraining.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 15: a classroom session with two photos, submitted offline, waits in the queue and is sent
 * when the network comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineQueueTest {

    @Test
    public void formSavedOfflineIsSentWhenTheNetworkReturns() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final MainActivity activity = startAsTrainer();
        int position = eventWithoutSession(activity);
        View row = row(activity, position);
        String event = text(row, R.id.tevent_tv);
        click(row, R.id.add_btn);
        assertTrue(shown(activity) instanceof Class_room_fragment);
        View form = shown(activity).getView();
        byte[][] photos = {"first group photo".getBytes(StandardCharsets.UTF_8), "second group photo".getBytes(StandardCharsets.UTF_8)};
        String[] names = new String[2];
        for (int i = 0; i < photos.length; i++) {
            if (i > 0) {
                Thread.sleep(1100); // photo names are stamped to the second
            }
            names[i] = takePhoto(activity, form, photos[i]);
        }

        setConnected(activity, false);
        click(form, R.id.sbmt_wbtn);
        String files = queuedFiles(activity);
        assertTrue(files, files.contains(names[0]) && files.contains(names[1]));

        setConnected(activity, true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the queued session sent", () -> "Classroom session saved. 2 file(s) uploaded.".equals(snackbar(activity)));
        waitFor("the queue emptied", () -> queuedFiles(activity) == null);
        for (int i = 0; i < photos.length; i++) {
            assertArrayEquals(photos[i], download("https://www.training.example/uploads/" + names[i]));
        }
        click(activity.findViewById(android.R.id.content), R.id.cls_sesn);
        waitFor("the classroom list", () -> list(activity) != null);
        View sent = row(activity, position);
        assertEquals(event, text(sent, R.id.tevent_tv));
        assertEquals(View.VISIBLE, sent.findViewById(R.id.view_btn).getVisibility());
        assertEquals(View.GONE, sent.findViewById(R.id.add_btn).getVisibility());
    }

    /** Opens the classroom list and gives the position of the last event with no session yet. */
    private static int eventWithoutSession(MainActivity activity) {
        click(activity.findViewById(android.R.id.content), R.id.cls_sesn);
        waitFor("the classroom list", () -> list(activity) != null);
        for (int i = list(activity).getCount() - 1; i >= 0; i--) {
            if (row(activity, i).findViewById(R.id.add_btn).getVisibility() == View.VISIBLE) {
                return i;
            }
        }
        throw new AssertionError("every event already has a classroom session");
    }

    /** Taps the camera button and answers as CameraActivity does: the photo written, RESULT_OK. */
    private static String takePhoto(MainActivity activity, View form, byte[] photo) throws IOException {
        click(form, R.id.camera_smile);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        String name = camera.intent.getStringExtra("name");
        Files.write(new File(camera.intent.getStringExtra("path"), name).toPath(), photo);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        idle(50);
        return name;
    }

    private static void setConnected(Activity activity, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    /** The files text of the user's queued row, or null when the queue is empty. */
    private static String queuedFiles(MainActivity activity) {
        Upload_database queue = new Upload_database(activity).open();
        Cursor c = queue.getSingle_Rowdata("select files from ofline_tbl where user_id='1'");
        String files = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        queue.close();
        return files;
    }

    private static byte[] download(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static ListView list(MainActivity activity) {
        if (!(shown(activity) instanceof All_list_fragment) || shown(activity).getView() == null) {
            return null;
        }
        ListView list = (ListView) shown(activity).getView().findViewById(R.id.list);
        return list.getAdapter() == null ? null : list;
    }

    private static View row(MainActivity activity, int position) {
        return list(activity).getAdapter().getView(position, null, list(activity));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
