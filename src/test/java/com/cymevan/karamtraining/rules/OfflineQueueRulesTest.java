/*
 * Queues safety check posts straight into the offline store, lets MainActivity send them, then
 * checks the outcome on the stub portal. Each queued row carries the user id, the post URL, the
 * event id, the fields as JSON text and the files as the text of a HashMap. The first test queues
 * one row with two files and one with an empty map, sends them after a connectivity broadcast, and
 * checks both stored records and the uploaded bytes. The second test starts sending twice, the
 * second time for another user's row. Both tests poll the row count of ofline_tbl until it reaches
 * zero.
 */
package com.cymevan.karamtraining.rules;

import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.database_classes.Upload_database;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import static com.cymevan.karamtraining.TestSupport.portal;
import static com.cymevan.karamtraining.TestSupport.portalList;
import static com.cymevan.karamtraining.TestSupport.startAsTrainer;
import static com.cymevan.karamtraining.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The queue as MainActivity sends it: the file map a queued form keeps as HashMap text, and each answer removing its own row. */
@RunWith(RobolectricTestRunner.class)
public class OfflineQueueRulesTest {
    /**
     * Each queued row is posted to this URL.
     */
    private static final String SAFETY_POST = "https://www.training.example/api/add_event_data_safety";
    /**
     * This portal page lists the stored safety checks of event 23, the event the queued rows also
     * name.
     */
    private static final String SAFETY_VIEW = "https://portal.example/kots/view_safety_check_api.php?event_id=23";

    @Test
    public void queuedFileMapsAreSentAsTheirFilesAndAnEmptyMapAsNone() throws Exception {
        final MainActivity activity = startAsTrainer();
        // The files are written under the Training_App folder of external storage, which is
        // created first in case it does not exist.
        File folder = new File(Environment.getExternalStorageDirectory(), "Training_App");
        folder.mkdirs();
        byte[] photo = "queued site photo".getBytes(StandardCharsets.UTF_8);
        byte[] sign = "queued signature".getBytes(StandardCharsets.UTF_8);
        HashMap<String, File> files = new HashMap<>();
        files.put("user_image[0]", write(new File(folder, "rule_queue_site.jpg"), photo));
        files.put("sign_img", write(new File(folder, "rule_queue_sign.png"), sign));
        // The count is taken before sending, so the check below holds whatever the portal already
        // stored.
        int stored = portalList(SAFETY_VIEW).length();

        // Queued as the forms queue them: the fields as JSON, the files as the map's text.
        queue(activity, files.toString());
        queue(activity, new HashMap<String, File>().toString());
        // In this test, a connectivity broadcast is what starts the sending; the test makes no
        // direct call into MainActivity.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the queue emptied", () -> queued(activity) == 0);

        // Both rows arrived as records, including the one whose file text was "{}".
        assertEquals(stored + 2, portalList(SAFETY_VIEW).length());
        // The portal serves each file's bytes back under uploads/ by its file name.
        assertArrayEquals(photo, portal("https://www.training.example/uploads/rule_queue_site.jpg"));
        assertArrayEquals(sign, portal("https://www.training.example/uploads/rule_queue_sign.png"));
    }

    @Test
    public void eachAnswerRemovesTheRowItsRequestSent() {
        final MainActivity activity = startAsTrainer();
        String noFiles = new HashMap<String, File>().toString();
        queue(activity, noFiles);
        queue(activity, noFiles);
        // Sends the two rows queued under the user id in place at this point.
        activity.net();
        // Before those two answers come back, the network returns again for another user's row.
        MainActivity.user_id = "2";
        queue(activity, noFiles);
        // This second sending starts while the first two answers may still be pending, so the
        // queue only empties if every answer deletes its own row.
        activity.net();
        waitFor("the queue emptied", () -> queued(activity) == 0);
    }

    private static void queue(MainActivity activity, String files) {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("event_id", "23");
        fields.put("sub_work_activity", "Queued check");
        Upload_database queue = new Upload_database(activity).open();
        // The arguments, in order: user id, post URL, event id, fields as JSON, files as map text.
        queue.insert_add_data(MainActivity.user_id, SAFETY_POST, "23", new JSONObject(fields).toString(), files);
        queue.close();
    }

    private static long queued(MainActivity activity) {
        Upload_database queue = new Upload_database(activity).open();
        // Reads the count(*) row of the queue table; moveToFirst is needed before column 0 can be
        // read.
        Cursor c = queue.getSingle_Rowdata("select count(*) from ofline_tbl");
        c.moveToFirst();
        long count = c.getLong(0);
        c.close();
        queue.close();
        return count;
    }

    private static File write(File file, byte[] content) throws IOException {
        Files.write(file.toPath(), content);
        return file;
    }
}
