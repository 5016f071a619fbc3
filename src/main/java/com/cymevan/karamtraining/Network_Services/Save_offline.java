/*
 * Downloads every per-user record list from the server in parallel and stores each in its local
 * offline table, reporting the result through a Snackbar. get_all_data checks connectivity, shows
 * a loading dialog and sends one request per url. An answer that parses as a JSON array is written
 * through open, insert_data and close on the offline database, while an object with a status key
 * only raises a no-data message. The pending counter and failed flag are reset at the start of
 * each run and decide when the dialog closes and which summary appears.
 */
package com.cymevan.karamtraining.Network_Services;

import app.dialog.AnimationMode;
import app.dialog.DotsLoadingDialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;

import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.database_classes.Data_daowload;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Save_offline {
    ArrayList<String> urls;
    ArrayList<String> tableNames;
    Activity activity;
    Data_daowload offlineDb;
    DotsLoadingDialog loadingDialog;
    private DateFormat dateFormat;
    // The answers still to come, and whether a list could not be stored.
    private int pending;
    private boolean failed;


    public Save_offline(Activity activity) {
        this.activity = activity;
        offlineDb = new Data_daowload(activity);
        // each url's data is stored in the table at the same index
        urls = new ArrayList<String>(Arrays.asList(All_Api.getall_sfty_chk, All_Api.getall_atnds, All_Api.getall_clsrom, All_Api.getall_tolbx, All_Api.getall_sfty_plg, All_Api.getall_trnigEval, All_Api.getall_mdicl, All_Api.getall_prctcl, All_Api.getall_feedback));
        // Both lists hold nine entries; get_all_data loops over urls and reads this list at the
        // same position, so this list must be at least as long.
        tableNames = new ArrayList<String>(Arrays.asList("safetycheck", "attendance", "classroom", "toolbox", "sefetypledge", "training_evaluation", "medical_declaration", "practical_assessment", "trainee_feedback"));
        loadingDialog = new DotsLoadingDialog.DotsDialogBuilder(activity)
                .setDirection(AnimationMode.DIRECTION_FORWARD)
                .setHighlightColor(Color.YELLOW)
                .setLabel("Please wait...")
                .setLabelSize(16)
                .setLabelPadding(5)
                .setActiveDotCount(2)
                .setWidthRatio(0.22F)
                .setShadowColor(Color.WHITE)
                .build();
         // Produces a compact local timestamp with only an underscore between the date and time
         // parts; it is sent as the datetime value.
         dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

    }

    /**
     * A null active network counts as not connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    public void get_all_data() {
        if (isNetworkConnected()) {
            loadingDialog.show();
            Karam_Main_Request request = new Karam_Main_Request(activity);
            // One timestamp is taken per run, so all nine requests carry the same datetime value.
            String currentDateandTime = dateFormat.format(new Date());
            // pending must be set before any request is sent, because each answer decrements it
            // and the last one brings it to zero.
            pending = urls.size();
            failed = false;
            for (int j = 0; j < urls.size(); j++) {
                // Copying the loop index into a final local lets each callback know which table
                // its answer belongs to.
                final int index = j;
                // Appends the user id straight after the url's trailing "=", then usertype and
                // datetime, reading MainActivity's static fields at call time.
                request.make_asynk_get_req(urls.get(j)+MainActivity.user_id+"&usertype="+MainActivity.user_type+"&datetime="+currentDateandTime, new Karam_Main_Request.ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // nextValue reads only the first JSON value to decide between array
                            // and object, and the text is then parsed again as that type. Any
                            // other value, such as a bare string, is ignored without marking
                            // failure.
                            Object json = new JSONTokener(response).nextValue();
                            if (json instanceof JSONArray) {
                                JSONArray jsonArray = new JSONArray(response);

                                offlineDb.open();
                                offlineDb.insert_data(tableNames.get(index), jsonArray);
                                offlineDb.close();
                            } else if (json instanceof JSONObject) {
                                JSONObject jsonObject=new JSONObject(response);

                                 // An object counts as the no-data reply only when it has a status
                                 // key, and the key's value is not checked; that list is still
                                 // counted as done, not failed.
                                 if (jsonObject.has("status")){
                                     snack_bar_show("No data Found.");
                                }
                            }

                        } catch (JSONException e) {
                            failed = true;
                            e.printStackTrace();
                        }

                        // The dialog is closed by the last answer to come, whichever list it is
                        // for; success is reported only when no list failed.
                        if (--pending == 0) {
                            snack_bar_show(failed ? "Please Check Your Internet Connection." : "All Data Sync Offline.");
                            loadingDialog.cancel();
                        }

                    }

                    @Override
                    public void onError(String anError) {

                        // A transport error counts toward pending just like a parsed answer, so
                        // the dialog still closes once every request has returned.
                        failed = true;
                        if (--pending == 0) {
                            snack_bar_show("Please Check Your Internet Connection.");
                            loadingDialog.cancel();
                        }
                        Log.e("error", "" + anError);

                    }
                });
            }

        } else snack_bar_show("No Network Connection.");


    }

    /**
     * Attaches the message to the activity's root content view for the long Snackbar duration.
     */
    public void snack_bar_show(String s) {
        View contextView = activity.findViewById(android.R.id.content);
        Snackbar snackbar = Snackbar.make(contextView, s, Snackbar.LENGTH_LONG);
        snackbar.show();
    }
}
