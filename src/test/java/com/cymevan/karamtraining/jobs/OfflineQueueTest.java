/*
 * Fills a classroom session form with two photos, submits it while offline, and checks that both
 * file names wait in the local upload queue. It then restores the network and sends a connectivity
 * broadcast. It waits for the success snackbar and for the queue row to disappear, and compares
 * each photo's bytes with what the portal stored. The event's row, found again at the same
 * position, must then show a view button instead of an add button.
 */
package com.cymevan.karamtraining.jobs;

import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;

import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.TestSupport;
import com.cymevan.karamtraining.database_classes.Upload_database;
import com.cymevan.karamtraining.fragments.Class_room_fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static com.cymevan.karamtraining.FormSupport.nextSecond;
import static com.cymevan.karamtraining.FormSupport.takePhoto;
import static com.cymevan.karamtraining.TestSupport.click;
import static com.cymevan.karamtraining.TestSupport.list;
import static com.cymevan.karamtraining.TestSupport.openList;
import static com.cymevan.karamtraining.TestSupport.portal;
import static com.cymevan.karamtraining.TestSupport.row;
import static com.cymevan.karamtraining.TestSupport.setConnected;
import static com.cymevan.karamtraining.TestSupport.shown;
import static com.cymevan.karamtraining.TestSupport.snackbar;
import static com.cymevan.karamtraining.TestSupport.startAsTrainer;
import static com.cymevan.karamtraining.TestSupport.text;
import static com.cymevan.karamtraining.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A classroom session with two photos, submitted offline, waits in the queue and is sent
 * when the network comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineQueueTest {

    @Test
    public void formSavedOfflineIsSentWhenTheNetworkReturns() throws Exception {
        // Permissions are granted before the activity starts, ahead of any check it makes.
        TestSupport.grantPermissions();
        final MainActivity activity = startAsTrainer();
        // Picks an event that still shows its add button, so the session form can be opened from
        // it.
        int position = eventWithoutSession(activity);
        View row = row(shown(activity).getView(), position);
        // The event text is kept so the row found again after sending can be matched to the same
        // event.
        String event = text(row, R.id.tevent_tv);
        click(row, R.id.add_btn);
        assertTrue(shown(activity) instanceof Class_room_fragment);
        View form = shown(activity).getView();
        File[] photos = new File[2];
        for (int i = 0; i < photos.length; i++) {
            // Each photo after the first is taken one second later than the one before it.
            if (i > 0) {
                nextSecond();
            }
            // Photos are written under the form's GridViewDemo_ImagePath directory, and their
            // files are kept for the byte comparison at the end.
            photos[i] = takePhoto(activity, form, R.id.camera_smile, new File(Class_room_fragment.GridViewDemo_ImagePath));
        }

        // While disconnected, the submit is expected to store the session in the queue instead of
        // sending it.
        setConnected(activity, false);
        click(form, R.id.sbmt_wbtn);
        String files = queuedFiles(activity);
        // The queued files text is also the failure message, so a failed check shows what was
        // stored.
        assertTrue(files, files.contains(photos[0].getName()) && files.contains(photos[1].getName()));

        setConnected(activity, true);
        // The connectivity broadcast is sent explicitly so that receivers of CONNECTIVITY_ACTION
        // react to the restored network.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The snackbar reports a file count of 2, one for each photo taken above.
        waitFor("the queued session sent", () -> "Classroom session saved. 2 file(s) uploaded.".equals(snackbar(activity)));
        // Once sent, the queue row is removed, so queuedFiles returns null.
        waitFor("the queue emptied", () -> queuedFiles(activity) == null);
        for (File photo : photos) {
            // Each upload must match the local photo byte for byte at its name under the uploads
            // path.
            assertArrayEquals(Files.readAllBytes(photo.toPath()), portal("https://www.training.example/uploads/" + photo.getName()));
        }
        // The list is reopened so its rows reflect the sent session; the same position must still
        // hold the same event.
        View sent = row(openList(activity, R.id.cls_sesn, 1), position);
        assertEquals(event, text(sent, R.id.tevent_tv));
        assertEquals(View.VISIBLE, sent.findViewById(R.id.view_btn).getVisibility());
        assertEquals(View.GONE, sent.findViewById(R.id.add_btn).getVisibility());
    }

    /** Opens the classroom list and gives the position of the last event with no session yet. */
    private static int eventWithoutSession(MainActivity activity) {
        View screen = openList(activity, R.id.cls_sesn, 1);
        // Rows are scanned from last to first, so the last event still showing its add button is
        // returned.
        for (int i = list(screen).getCount() - 1; i >= 0; i--) {
            if (row(screen, i).findViewById(R.id.add_btn).getVisibility() == View.VISIBLE) {
                return i;
            }
        }
        throw new AssertionError("every event already has a classroom session");
    }

    /** The files text of the user's queued row, or null when the queue is empty. */
    private static String queuedFiles(MainActivity activity) {
        Upload_database queue = new Upload_database(activity).open();
        // The query is fixed to user_id '1' and reads only the files column.
        Cursor c = queue.getSingle_Rowdata("select files from ofline_tbl where user_id='1'");
        // Only the first row is read; an empty result gives null, which the caller treats as an
        // empty queue.
        String files = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        queue.close();
        return files;
    }
}
