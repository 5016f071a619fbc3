package com.cymevan.karamtraining;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cymevan.karamtraining.Models.Trainee_Model;
import com.cymevan.karamtraining.Network_Services.Karam_Main_Request;
import com.cymevan.karamtraining.fragments.All_list_fragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.portal.PortalServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its user does, against the portal stand-in, and waits for the answers that
 * come back on the main thread; finds the rows of its lists and asks the portal what it stored.
 */
public final class TestSupport {
    public static final String TRAINER_ID = "1", TRAINER_NAME = "Ravi Kumar";
    public static final String COORDINATOR_ID = "3", COORDINATOR_NAME = "Priya Mehta";

    private TestSupport() {
    }

    /** MainActivity as a new user sees it: logged out, Home shown. */
    public static MainActivity start() {
        PortalServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(300);
        return activity;
    }

    /** MainActivity with a remembered login, as the app keeps it in its preferences. */
    public static MainActivity startAs(String userId, String userName, String userType) {
        RuntimeEnvironment.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE).edit()
                .putBoolean("LoggedIn", true).putString("user_id", userId).putString("user_name", userName)
                .putString("user_type", userType).commit();
        return start();
    }

    public static MainActivity startAsTrainer() {
        return startAs(TRAINER_ID, TRAINER_NAME, "t");
    }

    /** The location, camera and storage permissions the forms ask for, as the user grants them. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper until done holds; network answers arrive from other threads. */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            pause(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Runs the main looper for about ms milliseconds. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            ShadowLooper.idleMainLooper();
            pause(20);
        } while (System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper's frames, so lists lay out their rows. */
    public static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The fragment shown in MainActivity's container. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(MainActivity activity) {
        activity.getFragmentManager().executePendingTransactions();
        return (T) activity.getFragmentManager().findFragmentById(R.id.frgmnt_lay);
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps a row of the drawer. */
    public static void clickDrawer(MainActivity activity, int row) {
        click(activity.findViewById(android.R.id.content), row);
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of all text views under view, in layout order. */
    public static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /** The Snackbar texts shown in the activity, oldest first. */
    public static List<View> snackbarTexts(Activity activity) {
        return snackbarTexts(activity.getWindow().getDecorView(), new ArrayList<View>());
    }

    private static List<View> snackbarTexts(View view, List<View> found) {
        if (view.getId() == android.support.design.R.id.snackbar_text) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                snackbarTexts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** The text of the newest Snackbar shown in the activity, or null. */
    public static String snackbar(Activity activity) {
        ShadowLooper.idleMainLooper();
        List<View> found = snackbarTexts(activity);
        return found.isEmpty() ? null : ((TextView) found.get(found.size() - 1)).getText().toString();
    }

    /** The next activity started for a result, past the permission request; of the given class unless null. */
    public static IntentForResult nextStartedForResult(Activity activity, Class<?> type) {
        IntentForResult started;
        String name;
        do {
            started = shadowOf(activity).getNextStartedActivityForResult();
            name = started.intent.getComponent() == null ? null : started.intent.getComponent().getClassName();
        } while (started.intent.getAction() != null && started.intent.getAction().endsWith("REQUEST_PERMISSIONS")
                || type != null && !type.getName().equals(name));
        return started;
    }

    /** Turns the network on (Wi-Fi connected) or off (disconnected). */
    public static void setConnected(Activity activity, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    /** What the portal answers to a plain request, asked directly. */
    public static byte[] portal(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    public static JSONArray portalList(String url) throws IOException, JSONException {
        return new JSONArray(new String(portal(url), StandardCharsets.UTF_8));
    }

    /** Posts fields (name, value, ...) through the app's request class; the portal must answer it saved them. */
    public static void post(MainActivity activity, String url, String... fields) {
        HashMap<String, String> form = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            form.put(fields[i], fields[i + 1]);
        }
        final String[] answer = new String[1];
        new Karam_Main_Request(activity).multipart_request(url, form, new HashMap<String, File>(), answerInto(answer));
        waitFor("the post", () -> answer[0] != null);
        assertTrue(answer[0], answer[0].contains("saved"));
    }

    /** A listener that keeps the answer, or the error, in answer[0]. */
    public static Karam_Main_Request.ResponseListener answerInto(final String[] answer) {
        return new Karam_Main_Request.ResponseListener() {
            @Override
            public void onResponse(String response) {
                answer[0] = response;
            }

            @Override
            public void onError(String error) {
                answer[0] = error;
            }
        };
    }

    /** The record list of the screen. */
    public static ListView list(View screen) {
        return (ListView) screen.findViewById(R.id.list);
    }

    /** The record list shown, or null before its adapter has come. */
    public static ListView shownList(MainActivity activity) {
        Fragment fragment = shown(activity);
        if (!(fragment instanceof All_list_fragment) || fragment.getView() == null) {
            return null;
        }
        ListView list = list(fragment.getView());
        return list.getAdapter() == null ? null : list;
    }

    /** The list screen shown once its list holds at least rows rows. */
    public static View waitForList(final MainActivity activity, final int rows) {
        waitFor("a list of " + rows + " rows", () -> shownList(activity) != null && shownList(activity).getCount() >= rows);
        idle(100);
        return shown(activity).getView();
    }

    /** Opens a record list from the drawer; its screen once the list holds at least rows rows. */
    public static View openList(MainActivity activity, int drawerRow, int rows) {
        clickDrawer(activity, drawerRow);
        return waitForList(activity, rows);
    }

    /** The row the list's adapter makes for a position, on screen or not. */
    public static View row(View screen, int position) {
        return list(screen).getAdapter().getView(position, null, list(screen));
    }

    /** The event's item in the record list shown, or null before the list has come. */
    public static JSONObject event(MainActivity activity, String eventId) {
        ListView list = shownList(activity);
        for (int i = 0; list != null && i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof JSONObject && ((JSONObject) item).optString("event_id").equals(eventId)) {
                return (JSONObject) item;
            }
        }
        return null;
    }

    /** The event's item in the record list shown, once the list has come. */
    public static JSONObject item(final MainActivity activity, final String eventId) {
        waitFor("the row of event " + eventId, () -> event(activity, eventId) != null);
        return event(activity, eventId);
    }

    /** The row of an event in the record list shown, scrolled into view. */
    public static View row(MainActivity activity, String eventId) {
        item(activity, eventId);
        ListView list = shownList(activity);
        int at = 0;
        while (!((JSONObject) list.getItemAtPosition(at)).optString("event_id").equals(eventId)) {
            at++;
        }
        list.setSelection(at);
        idle(50);
        return list.getChildAt(at - list.getFirstVisiblePosition());
    }

    /** The row of a trainee in the trainee list shown, or null before the list has come. */
    public static View traineeRow(MainActivity activity, String traineeId) {
        ListView list = shownList(activity);
        for (int i = 0; list != null && i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Trainee_Model && ((Trainee_Model) item).getTrainee_id().equals(traineeId)) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    /** A trainee of an event's item (its trainee_list). */
    public static JSONObject trainee(JSONObject event, String traineeId) throws JSONException {
        JSONArray trainees = event.getJSONArray("trainee_list");
        for (int i = 0; i < trainees.length(); i++) {
            if (trainees.getJSONObject(i).getString("trainee_id").equals(traineeId)) {
                return trainees.getJSONObject(i);
            }
        }
        throw new AssertionError("No trainee " + traineeId);
    }

    /** A view_count as a number; an empty one is 0. */
    public static int count(String viewCount) {
        return viewCount.isEmpty() ? 0 : Integer.parseInt(viewCount);
    }

    /** The event's view_count in the record list shown, or -1 before the list has come. */
    public static int viewCount(MainActivity activity, String eventId) {
        JSONObject event = event(activity, eventId);
        return event == null ? -1 : count(event.optString("view_count"));
    }

    /** A trainee's view_count in the record list shown, or -1 before the list has come. */
    public static int traineeCount(MainActivity activity, String eventId, String traineeId) {
        JSONObject event = event(activity, eventId);
        try {
            return event == null ? -1 : count(trainee(event, traineeId).getString("view_count"));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The names a search results list shows, scrolling to each row. */
    public static List<String> names(RecyclerView rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            frames();
            names.add(text(rows.findViewHolderForAdapterPosition(i).itemView, R.id.name_tv));
        }
        return names;
    }

    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
