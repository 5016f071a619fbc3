/*
 * Lets the user take a site photo for one attendance day and upload it. The event, trainee and day
 * come from the fragment arguments in onCreateView. A tap on the camera view builds a timestamped
 * path in capturedImagePath and starts CameraActivity with request code 1, and onActivityResult
 * shows the saved picture once that code returns RESULT_OK. A tap on submit sends that file and
 * the three ids as one multipart request, and a JSON object reply shows its message and leaves the
 * screen. Both taps first need every permission in requiredPermissions.
 */
package com.cymevan.karamtraining.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymevan.karamtraining.Network_Services.Karam_Main_Request;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.constants.AppUtils;
import com.cymevan.karamtraining.constants.CameraActivity;
import com.cymevan.karamtraining.constants.Check_permissions;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Add_Day_Image_frag extends Fragment implements View.OnClickListener{
    View view;
    ImageView cameraView,addImageView;
    TextView headingTextView,submitButton;
    String eventId,traineeId,day;

    /**
     * Names each photo by the moment of the tap: four-digit year, month and day, an underscore,
     * then hours, minutes and seconds in 24-hour form, so two taps within the same second give the
     * same file name.
     */
    private DateFormat dateFormat=new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * Stays empty until the camera is first opened, and submit refuses to upload while it is
     * empty or names no file, as after a capture that was cancelled.
     */
    String capturedImagePath="";
    /**
     * The path stored in capturedImagePath and the folder handed to CameraActivity are both built
     * from this, so the two agree on where the photo lands.
     */
    public String ImagePath =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/Site_Training/";
    /**
     * All four are checked together on each tap, and if any one is missing the tap only asks for
     * them.
     */
    String[] requiredPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Must run before any click can arrive, since it fills the view fields and then registers this
     * fragment as the listener on the camera and submit views.
     */
    public void find_sftyid(View v) {
        submitButton = (TextView)v.findViewById(R.id.sign_sbmit);
        headingTextView = (TextView)v.findViewById(R.id.hding_tv);
        addImageView = (ImageView) v.findViewById(R.id.img_add);
        cameraView = (ImageView) v.findViewById(R.id.camera_smile);
        set_lisner();
    }

    public void make_post_request(String url){
        HashMap<String, File> Image_params = new HashMap<String, File>();
        // The photo goes under the field name day_img. Submit only calls this after checking that
        // capturedImagePath names a file the camera wrote.
        Image_params.put("day_img", new File(capturedImagePath));

        // These values come straight from the fragment arguments, so they stay null if the
        // fragment was created without arguments.
        HashMap<String, String> respo_params = new HashMap<String, String>();
        respo_params.put("event_id",eventId);
        respo_params.put("attendant_id", traineeId);
        respo_params.put("day",day);
        new Karam_Main_Request(getActivity()).multipart_request(url, respo_params, Image_params, new Karam_Main_Request.ResponseListener() {
            @Override
            public void onError(String error) {
                Log.e("error", error + "");
                // The photo stays on screen, so the user can send it again.
                if (isAdded()) {
                    snack_show(cameraView, "Please Check Your Internet Connection.");
                }
            }
            @Override
            public void onResponse(String response) {
                Log.e("response1", " is data  " + response);
                // The screen may have been closed before the reply came: there is nothing to pop.
                if (!isAdded()) {
                    return;
                }
                try {
                    Object json = new JSONTokener(response).nextValue();
                    // Only an object reply counts as done: its message is shown and the screen is
                    // popped. An array reply is only logged and the user stays here. A reply that
                    // fails to parse, or an object without message, throws before onBackPressed
                    // and is only printed.
                    if (json instanceof JSONObject) {
                        JSONObject jsonObject = new JSONObject(response);
                        snack_show(cameraView, jsonObject.getString("message"));
                        getActivity().onBackPressed();
                        Log.e("response1", " is data  " + jsonObject);
                    } else if (json instanceof JSONArray) {
                        JSONArray jsonArray = new JSONArray(response);
                        Log.e("response 12", " is data  " + jsonArray);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled capture gives no RESULT_OK, so the preview is left as it was.
        if (resultCode == Activity.RESULT_OK) {
            // Matches the request code given to startCamera; any other result reaching this
            // fragment is ignored.
            if (requestCode == 1) {
                Log.e("image path", " is "+capturedImagePath);
                try {
                    if(capturedImagePath!=null){
                        // Decoding is handed to AppUtils.Check_oriantaion with the stored path,
                        // and any exception from it is printed while the preview stays unchanged.
                        addImageView.setImageBitmap(AppUtils.Check_oriantaion(capturedImagePath));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Nothing else happens on this tap while a permission is missing, so the user has to tap
        // again after granting.
        if (!Check_permissions.hasPermissions(getActivity(), requiredPermissions)) {
            Check_permissions.request_permissions(getActivity(),requiredPermissions);
        } else {
            int view_id=v.getId();
            switch (view_id) {
                case R.id.camera_smile:
                    String img_nm=dateFormat.format(new Date());
                    File imgfile=new File(ImagePath);
                    // Creates the folder and any missing parents; the return value is ignored
                    // because the folder may already exist.
                    imgfile.mkdirs();
                    // Set before the camera starts because the result intent is never read for a
                    // path; onActivityResult and submit rely on this field alone.
                    capturedImagePath = ImagePath + img_nm +".jpg";
                    startCamera(1,img_nm+".jpg");
                    break;
                case R.id.sign_sbmit:
                    if(capturedImagePath.isEmpty() || !new File(capturedImagePath).exists()){
                        snack_show(cameraView,"Please Capture a Site Photo.");
                    }else{
                        make_post_request("https://www.training.example/kots/api/add_attandance_image_post");
                    }
                     break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so coming back from the back stack reuses it with
        // its listeners, heading and preview as they were.
        if (view == null) {
            view = inflater.inflate(R.layout.add_day_image, container, false);
            find_sftyid(view);
            if (getArguments() != null) {
                eventId=getArguments().getString("event_id");
                traineeId=getArguments().getString("trainee_id");
                day=getArguments().getString("day");
                // Day "0" gives the plain heading; any other value is put into it, so "3" reads
                // Add Attendance Day 3 Image.
                if(day.equals("0")){
                    headingTextView.setText("Add Attendance Image");
                }else {
                    headingTextView.setText("Add Attendance Day " + day + " Image");
                }
            }
            return view;
        } else {
            return view;
        }
    }
    public void set_lisner() {
        cameraView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }
    /**
     * Anchors on the view passed in; the upload callbacks and the submit check pass cameraView.
     */
    public void snack_show(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }
    /**
     * The id becomes the request code that onActivityResult checks, and the camera gets the file
     * name and the folder as the extras name and path.
     */
    public void startCamera(int id, String img_nm) {
        Intent intent = new Intent(getActivity(), CameraActivity.class);
        intent.putExtra("name", img_nm);
        intent.putExtra("path", ImagePath);
        startActivityForResult(intent, id);
    }

}
