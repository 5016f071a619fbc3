/*
 * Collects the last part of a training form: photos taken through a camera screen, a trainer
 * signature and, for safety forms, a client signature, and then sends it all. The form type and
 * the text fields arrive in the fragment arguments; the type picks which views show and which
 * checks run on submit. On submit, the signature pads are saved as JPEG files under ImagePath and
 * sent with the photo paths as a multipart upload, or stored in Upload_database as text when there
 * is no network. Camera captures come back through onActivityResult, which reads the path that was
 * stored in cameraImagePath before the camera started.
 */
package com.cymevan.karamtraining.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymevan.karamtraining.Adapters.Quality_image_adepter;
import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.Network_Services.Karam_Main_Request;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.constants.AppUtils;
import com.cymevan.karamtraining.constants.CameraActivity;
import com.cymevan.karamtraining.constants.CaptureSignatureView;
import com.cymevan.karamtraining.constants.Check_permissions;
import com.cymevan.karamtraining.database_classes.Upload_database;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Handles taps on the camera icon and the submit text; the two clear buttons get their own
 * listeners in find_sftyid.
 */
public class Signature_fragment extends Fragment implements View.OnClickListener {
    View view;
    TextView submitText, headingText;
    ImageView cameraButtonImage, sitePhotoView;
    /**
     * cameraImagePath holds the path of the capture in progress; attendancePhotoPath holds the
     * accepted attendance photo and stays empty until one is taken.
     */
    String cameraImagePath = "", attendancePhotoPath = "";
    String type;
    /**
     * Folder for photos and signature files; the trailing slash lets file names be appended
     * directly.
     */
    public String ImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Field_Training/";
    HashMap<String, String> formData;
    RecyclerView imageList;
    /**
     * Paths of site photos shown in the grid and sent as indexed user_image parts.
     */
    ArrayList<String> imagePaths;
    CaptureSignatureView signatureView, clientSignatureView;
    Button clearSignatureButton, clearClientSignatureButton;
    Upload_database database;
    LinearLayout signatureLayout, clientSignatureLayout, clientSignatureContainer;
    String[] permissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Each path is set only when its pad is saved to a file, and is read right after that for the
     * upload map.
     */
    String signaturePath, clientSignaturePath;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built once per fragment instance and later calls return the same view, so
        // captured photos, signatures and paths survive a return to this screen.
        if (view == null) {
            view = inflater.inflate(R.layout.signature_fragment, container, false);
            database = new Upload_database(getActivity());
            imagePaths = new ArrayList<String>();
            // Each pad keeps its own drawing flag, so a new form starts as unsigned.
            signatureView = new CaptureSignatureView(getActivity());
            clientSignatureView = new CaptureSignatureView(getActivity());
            // Must run after both pads exist, because it adds them into their layouts.
            find_sftyid(view);
            if (getArguments() != null) {
                // The text fields go out as the multipart text parts, or are saved as JSON when
                // offline; their "event_id" entry keys the offline row.
                formData = (HashMap<String, String>) getArguments().getSerializable("data");
                type = getArguments().getString("type");
                imageList.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false));
                imageList.setPadding(3, 6, 3, 6);
                // Safety shows the client signature area above the photo grid. Medical hides all
                // photo controls. Atndnce hides the grid because it previews one photo in
                // sitePhotoView instead. Any other type changes nothing here.
                switch (type) {
                    case "safety":
                        headingText.setText("Photo of site");
                        clientSignatureLayout.setVisibility(View.VISIBLE);
                        break;
                    case "medical": {
                        headingText.setVisibility(View.GONE);
                        cameraButtonImage.setVisibility(View.GONE);
                        imageList.setVisibility(View.GONE);
                    }
                    break;
                    case "atndnce": {
                        imageList.setVisibility(View.GONE);
                    }
                }
            }
            Log.e("data", " is " + formData);
            Log.e("type", " is " + type);
        }

        return view;
    }

    public void find_sftyid(View view) {
        submitText = (TextView) view.findViewById(R.id.sign_sbmit);
        headingText = (TextView) view.findViewById(R.id.hding_tv);

        //find views
        imageList = (RecyclerView) view.findViewById(R.id.list);

        signatureLayout = (LinearLayout) view.findViewById(R.id.sign_here);
        clientSignatureLayout = (LinearLayout) view.findViewById(R.id.clnt_sin_lay);
        clientSignatureContainer = (LinearLayout) view.findViewById(R.id.clint_sign_here);
        clearSignatureButton = (Button) view.findViewById(R.id.clear_sign);
        clearClientSignatureButton = (Button) view.findViewById(R.id.clear_clint_sign);

        // The drawing cache lets make_signature_image copy what the pad shows into a bitmap; the
        // client container gets the same below.
        signatureLayout.setDrawingCacheEnabled(true);
        signatureLayout.addView(signatureView);

        clientSignatureContainer.setDrawingCacheEnabled(true);
        clientSignatureContainer.addView(clientSignatureView);

        clearSignatureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signatureView.ClearCanvas();
            }
        });
        clearClientSignatureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clientSignatureView.ClearCanvas();
            }
        });
        // Found before set_lisner, which attaches this fragment as its click listener.
        cameraButtonImage = (ImageView) view.findViewById(R.id.camera_smile);
        sitePhotoView = (ImageView) view.findViewById(R.id.photo_img);
        set_lisner();
    }

    public void set_lisner() {
        cameraButtonImage.setOnClickListener(this);
        submitText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // If any of the four permissions is missing, the tap only sends a request, and the user
        // has to tap again once it is granted.
        if (!Check_permissions.hasPermissions(getActivity(), permissions)) {
            Check_permissions.request_permissions(getActivity(), permissions);
        } else
            switch (view.getId()) {
                case R.id.camera_smile:
                    // Caps the site grid at four captures, which become user_image[0] through
                    // user_image[3] on submit. Attendance captures are never added to imagePaths,
                    // so this cap never blocks them.
                    if (imagePaths.size() >= 4) {
                        Snackbar.make(this.view, "You can not Add more Images.", Snackbar.LENGTH_LONG).show();
                    } else {
                        // The millisecond time names the file, so each capture gets a new file in
                        // the same folder.
                        String name = System.currentTimeMillis() + "";
                        File output_file = new File(ImagePath);
                        if (!output_file.exists()) {
                            output_file.mkdirs();
                        }
                        // The full path is kept here for onActivityResult, which reads this field
                        // for request code 1.
                        cameraImagePath = ImagePath + name + ".jpg";
                        startCamera(1, name + ".jpg");
                    }
                    break;
                case R.id.sign_sbmit:
                    // Each branch checks in order and stops at the first missing item with its
                    // message. Medical needs the trainer signature. Safety needs a photo, then the
                    // trainer and client signatures. Every other type, attendance included, needs
                    // the attendance photo and then the trainer signature.
                    switch (type) {
                        case "medical": {
                            /*Medical Declaration*/
                            if (!make_signature_image()) {
                                AppUtils.snack_bar_show(getActivity(), "Please Draw Signature.");
                                return;
                            }
                            HashMap<String, File> params = new HashMap<String, File>();
                            params.put("sign_img", new File(signaturePath));
                            if (AppUtils.isNetworkAvailable(getActivity())) {
                                make_post_request("https://www.training.example/api/add_medial_declaration_post", formData, params);
                            } else {
                                // Offline, the file map is stored as its toString text, such as
                                // {sign_img=.../Field_Training/123.jpg}, so only the file paths
                                // reach the database.
                                save_to_database("https://www.training.example/api/add_medial_declaration_post", formData.get("event_id"), formData, params.toString());
                            }
                        }
                        break;
                        case "safety": {
                            /*Safety Form Send*/
                            if (imagePaths.size()<1) {
                                AppUtils.snack_bar_show(getActivity(), "Please Capture a Site Photo.");
                                return;
                            }
                            if (!make_signature_image()) {
                                AppUtils.snack_bar_show(getActivity(), "Please Draw Signature.");
                                return;
                            }
                            if (!make_client_signature_image()) {
                                AppUtils.snack_bar_show(getActivity(), "Please Draw Client Signature.");
                                return;
                            }
                            HashMap<String, File> params = new HashMap<String, File>();
                            if (imagePaths.size() > 0) {
                                // Keys follow list position, so the first capture is sent as
                                // user_image[0].
                                for (int i = 0; i < imagePaths.size(); i++) {
                                    File image_file = new File(imagePaths.get(i));
                                    params.put("user_image[" + i + "]", image_file);
                                }
                            }
                            params.put("sign_img", new File(signaturePath));
                            params.put("cl_sign_img", new File(clientSignaturePath));
                            if (AppUtils.isNetworkAvailable(getActivity())) {
                                make_post_request("https://www.training.example/api/add_event_data_safety", formData, params);
                            } else {
                                save_to_database("https://www.training.example/api/add_event_data_safety", formData.get("event_id"), formData, params.toString());
                            }
                        }
                        break;
                        default: {
                            /*Attendance_Sheet*/
                            if (attendancePhotoPath == null || attendancePhotoPath.equals("")) {
                                AppUtils.snack_bar_show(getActivity(), "Please Capture a Photo");
                                return;
                            }
                            if (!make_signature_image()) {
                                AppUtils.snack_bar_show(getActivity(), "Please Draw Signature.");
                                return;
                            }
                            HashMap<String, File> params = new HashMap<>();
                            // Attendance sends one photo under a plain user_image key with no
                            // index.
                            params.put("user_image", new File(attendancePhotoPath));
                            params.put("sign_img", new File(signaturePath));
                            if (AppUtils.isNetworkAvailable(getActivity())) {
                                make_post_request("https://www.training.example/api/add_attandance_sheet_post", formData, params);
                            } else {
                                save_to_database("https://www.training.example/api/add_attandance_sheet_post", formData.get("event_id"), formData, params.toString());
                            }
                        }
                    }
            }
    }

    public void make_post_request(String api, HashMap<String, String> params, HashMap<String, File> paramsFile) {
        // The reply arrives through the listener; neither callback clears the entered data.
        new Karam_Main_Request(getActivity()).multipart_request(api, params, paramsFile, new Karam_Main_Request.ResponseListener() {
            @Override
            public void onError(String message) {
                Log.e("error", "" + message);
                // The form stays on screen, so the user can send it again.
                if (isAdded()) {
                    AppUtils.snack_bar_show(getActivity(), "Please Check Your Internet Connection.");
                }
            }

            @Override
            public void onResponse(String response) {
                Log.e("response1", " is data  " + response);
                // The screen may have been closed before the reply came: there is nothing to leave.
                if (!isAdded()) {
                    return;
                }
                try {
                    Object json = new JSONTokener(response).nextValue();
                    // Any JSON object counts as success: its message is shown and the screen is
                    // left, whatever the message says. A missing "message" key throws, is caught
                    // below, and leaves the form open. An array is only logged, and other values
                    // do nothing.
                    if (json instanceof JSONObject) {
                        JSONObject jsonObject = new JSONObject(response);
                        AppUtils.snack_bar_show(getActivity(), jsonObject.getString("message"));
                        // After an attendance upload, Add_fragment's counter and flag are updated
                        // and the app goes back one screen; after the other forms it goes home.
                        if(api.contains("https://www.training.example/api/add_attandance_sheet_post")){
                            Add_fragment.submitted_count++;
                            Add_fragment.is_submitted=true;
                            getActivity().onBackPressed();
                        }else{
                            AppUtils.go_home(getActivity());
                        }
                        Log.e("response1", " is data  " + jsonObject);
                    } else if (json instanceof JSONArray) {
                        JSONArray jsonArray = new JSONArray(response);
                        Log.e("response 12", " is data  " + jsonArray);

                    } else {
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, which leaves every stored path as it was.
        if (resultCode == Activity.RESULT_OK)
            if (requestCode == 1) {
                Log.e("image path", " is " + cameraImagePath);
                // Attendance keeps one photo, so a new capture replaces both attendancePhotoPath
                // and the preview.
                if (type.equals("atndnce")) {
                    Bitmap bitmap = BitmapFactory.decodeFile(cameraImagePath);
                    sitePhotoView.setImageBitmap(bitmap);
                    sitePhotoView.setVisibility(View.VISIBLE);
                    attendancePhotoPath = cameraImagePath;
                } else {
                    Log.e("image path", " is " + cameraImagePath);
                    try {
                        if (cameraImagePath != null)
                            imagePaths.add(cameraImagePath);
                        // A fresh adapter over the same list redraws the grid with the new photo.
                        imageList.setAdapter(new Quality_image_adepter(getActivity(), imagePaths));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == 2) {
                // Request code 2 expects paths joined by "|" in the "data" extra; for example
                // "a.jpg|b.jpg" adds two entries. No four-photo check runs on this path.
                if (data != null) {
                    String paths = data.getStringExtra("data");
                    String[] datas;
                    datas = paths.split("\\|");
                    imagePaths.addAll(Arrays.asList(datas));
                    if (imagePaths != null)
                        imageList.setAdapter(new Quality_image_adepter(getActivity(), imagePaths));

                }
            }
    }

    /**
     * Returns true only when the drawing flag is set and the file can be written. The layout's
     * drawing cache is then saved as a JPEG at quality 75 under ImagePath, and signaturePath is set
     * for the upload map.
     */
    public Boolean make_signature_image() {
        boolean is_run;
        String name = System.currentTimeMillis() + "";
        File output_file = new File(ImagePath);
        // The bitmap is copied from the layout's drawing cache, which find_sftyid enables, and the
        // copy is made before the drawing flag is checked.
        Bitmap bitmap = Bitmap.createBitmap(signatureLayout.getDrawingCache());
        if (!output_file.exists()) {
            output_file.mkdir();
        }
        Log.e("make_signature", " is run");
        // An untouched pad returns false without writing a file, which makes the caller show
        // "Please Draw Signature."
        if (signatureView.drawing) {
            FileOutputStream fouts = null;
            try {
                signaturePath = ImagePath + name + ".jpg";
                fouts = new FileOutputStream(signaturePath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fouts);
                fouts.close();
            } catch (IOException ee) {
                Log.e("FileNtFndException 1233", " " + ee.getMessage());
                ee.printStackTrace();
                return false;
            }
            is_run = true;
        } else {
            is_run = false;
        }
        return is_run;
    }

    /**
     * Works like make_signature_image but for the client pad. The "client" prefix keeps the two
     * files apart when both are written in the same millisecond during a safety submit.
     */
    public Boolean make_client_signature_image() {
        boolean is_run;
        String name = System.currentTimeMillis() + "";
        File output_file = new File(ImagePath);
        Log.e("client_signature", " is run");
        Bitmap bitmap = Bitmap.createBitmap(clientSignatureContainer.getDrawingCache());
        if (!output_file.exists()) {
            output_file.mkdir();
        }
        if (clientSignatureView.drawing) {
            FileOutputStream fouts = null;
            try {
                clientSignaturePath = ImagePath + "client" + name + ".jpg";
                fouts = new FileOutputStream(clientSignaturePath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fouts);
                fouts.close();
            } catch (IOException ee) {
                Log.e("FileNotFoundException", " " + ee.getMessage());
                ee.printStackTrace();
                return false;
            }
            is_run = true;
        } else {
            is_run = false;
        }
        return is_run;
    }

    /**
     * Stores one pending upload row for the current user with the API URL, the event id, the text
     * fields as a JSON object string and the file map text. It then goes home, just as a
     * successful submit does.
     */
    public void save_to_database(String api, String event_id, HashMap<String, String> headerData, String imageData) {
        database.open();
        database.insert_add_data(MainActivity.user_id, api, event_id, new JSONObject(headerData).toString(), imageData);
        database.close();
        AppUtils.snack_bar_show(getActivity(), "Data Saved Offline.");
        AppUtils.go_home(getActivity());
    }

    /**
     * CameraActivity gets the file name and the folder separately; the result is read back from
     * cameraImagePath, not from the returned intent.
     */
    public void startCamera(int req_code, String imageName) {
        Intent i = new Intent(getActivity(), CameraActivity.class);
        i.putExtra("name", imageName);
        i.putExtra("path", ImagePath);
        startActivityForResult(i, req_code);
    }
}
