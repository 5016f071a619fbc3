/*
 * Checks in the background whether the store lists a different version string and then asks the
 * user to update. doInBackground fetches the details page and extracts the version with a regular
 * expression; onPostExecute, on the UI thread, compares it with the installed version and shows a
 * dialog whose Update button opens the same page. Every failure path returns null, which shows
 * nothing.
 */
package com.cymevan.karamtraining.constants;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the version published on the app store's details page for packageName and, when it
 * differs from currentVersion, offers the update. No answer or no version on the page shows
 * nothing.
 */
public class GetVersionCode extends AsyncTask<Void, Void, String> {

    /**
     * Captures the text of the tag carrying itemprop="softwareVersion" up to the next '<': for
     * <div itemprop="softwareVersion"> 1.4 </div> group 1 is " 1.4 ", trimmed later to "1.4".
     */
    private static final Pattern VERSION = Pattern.compile("itemprop=\"softwareVersion\"[^>]*>([^<]*)<");
    private Activity activity;
    private String currentVersion;
    private String storeUrl;

    public GetVersionCode(Activity activity, String currentVersion, String packageName) {
        this.activity = activity;
        this.currentVersion = currentVersion;
        this.storeUrl = "https://play.google.com/store/apps/details?id=" + packageName + "&hl=en";
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(storeUrl).openConnection();
            // Connect and read each wait at most 10 seconds.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                // A non-200 answer returns null without reading the body; the finally block still
                // disconnects.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                StringBuilder page = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) page.append(line).append('\n');
                reader.close();
                Matcher matcher = VERSION.matcher(page);
                return matcher.find() ? matcher.group(1).trim() : null;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.e("update check", "" + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String onlineVersion) {
        // Plain string comparison: "1.4" against "1.4.0" counts as different and offers an update,
        // as does any mismatch in either direction.
        if (onlineVersion == null || onlineVersion.isEmpty() || onlineVersion.equals(currentVersion)) return;
        // The check may finish after the screen has closed, and a dialog needs the activity's live
        // window.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        new AlertDialog.Builder(activity)
                .setTitle("Update available")
                .setMessage("Version " + onlineVersion + " is available. Would you like to update?")
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
