/*
 * Drives several training-record forms from one fragment, chosen by the integer "frag_id"
 * argument: photo sessions with an optional checkbox (3, 4, 5, 14), a medical photo upload (12), a
 * training evaluation (6) and a practical assessment (13). onCreateView parses "pos_json" into
 * shared event and trainee fields, inflates the matching layout and binds its views. One onClick
 * routes taps to the camera, time pickers and submit handlers, and onActivityResult feeds captured
 * paths into the image lists or the tower photo path. The photo, evaluation and practical submits
 * post when a network is up and otherwise queue the request in the local upload table. The medical
 * answers go to a signature screen instead.
 */
package com.cymevan.karamtraining.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.cymevan.karamtraining.Adapters.Quality_image_adepter;
import com.cymevan.karamtraining.Adapters.Trainee_list_adapter;
import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.Network_Services.Karam_Main_Request;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.constants.AppUtils;
import com.cymevan.karamtraining.constants.CameraActivity;
import com.cymevan.karamtraining.constants.Check_permissions;
import com.cymevan.karamtraining.database_classes.Upload_database;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Class_room_fragment extends Fragment implements View.OnClickListener {
    View view;
    /**
     * Selects both the layout built in onCreateView and the endpoint and extra params used on
     * submit. The shown code acts on 3, 4, 5, 6, 12, 13 and 14.
     */
    int fragId;
    /**
     * onClick checks all four before acting on any tap. If one is missing, the tap only triggers
     * the permission request and does nothing else.
     */
    String[] requiredPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * onActivityResult tells captures apart by these codes. CAMERA_REQUEST appends to
     * assessmentImages, CAMERA_REQUEST2 appends to writtenImages, and CAMERA_REQUEST3 sets the
     * tower photo. The literal codes 1 and 2 are used for the single photo shown in photoImage.
     */
    protected static final int CAMERA_REQUEST = 110;
    protected static final int CAMERA_REQUEST2 = 111;
    protected final static int CAMERA_REQUEST3 = 11;

    /**
     * GALLERY_PICTURE and GALLERY_PICTURE2 expect a "data" string extra of paths joined by '|'.
     * GALLERY_PICTURE3 is the ACTION_PICK from the tower photo dialog and returns a content Uri.
     */
    protected final static int GALLERY_PICTURE = 115;
    protected final static int GALLERY_PICTURE2 = 116;
    protected final static int GALLERY_PICTURE3 = 117;
    /**
     * Full path of the latest camera capture. It is set before the camera starts, because the
     * capture activity only returns a result code and onActivityResult reads the file from here.
     * The empty start value is what sbmt_wbtn checks to see whether any single photo was taken.
     */
    String imagePath = "";
    /**
     * Evaluated once when the class loads. Each capture path creates this folder with mkdirs
     * before starting the camera.
     */
    public static final String GridViewDemo_ImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Training_App/";
    /**
     * Gives capture file names in the form yyyyMMdd_HHmmss, with ".jpg" appended by the callers,
     * so names sort in time order.
     */
    private DateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * Used only for "feedback_date" in post_eval_data. It is a 12-hour clock with an AM/PM marker
     * and spaces between the parts.
     */
    private DateFormat feedbackDateFormat = new SimpleDateFormat("yyyy MM dd hh mm a");
    /**
     * Read from pos_json only when fragId is below 12. fromDate is shown as the training date by
     * set_data.
     */
    String fromDate;
    String toDate;
    /**
     * photoImage shows the single capture for the checkbox forms. towerPhotoView and the two pick
     * icons exist only in the practical layout.
     */
    ImageView photoImage, towerPhotoView, towerPhotoPick, writtenAssessmentPick;
    ImageView cameraSmileView;
    CheckBox checkBox;
    /**
     * Both layouts carry R.id.list. writtenImageGrid is bound only by findPracticalViews, so it
     * stays null for every other fragId.
     */
    RecyclerView assessmentImageList, writtenImageGrid;
    TextView submitWebButton, titleView, headerView;

    /**
     * Entries are either local file paths or remote addresses built from a base URL in update
     * mode. Both lists are created in onCreateView before any layout is bound, because the update
     * loaders add to them right away.
     */
    ArrayList<String> assessmentImages, writtenImages;
    /**
     * "update" makes the medical and practical forms load an existing record from pos_json. It
     * defaults to "" when the argument is absent.
     */
    String fragType;
    /**
     * Either a local file path (camera or gallery) or a remote address from set_practical. Only a
     * path that exists as a local file is uploaded.
     */
    String towerPhotoPath;
    /**
     * Set per fragId in the sbmt_wbtn branch just before the multipart post.
     */
    String postUrl;
    /**
     * Used only by set_practical to map a stored grade or result back to a radio button index.
     */
    ArrayList<String> gradeOptions = new ArrayList<>(Arrays.asList(new String[]{"excellent", "v.good", "good", "fair", "fail"}));
    ArrayList<String> passFailOptions = new ArrayList<>(Arrays.asList(new String[]{"pass", "fail", "absent"}));

    /*
      Evlution Axis
     */
    TextView ktcIdView, trainingModelView, trainerNameView, clientNameView, coordinatorNameView, coTrainerNameView;
    /**
     * The time views receive "hh:mm AM/PM" text from showTimePickerDialog, and post_eval_data
     * sends that text as is.
     */
    TextView coTrainer2NameView, coTrainer3NameView, reportingTimeView, lunchStartTimeView, practicalTimeView, trainingEndTimeView, submitButton;
    TextView classStartTimeView, batchTimeView, trainingDateView;
    EditText regionEdit, traineeCountEdit, siteInChargeEdit, clientContactEdit, siteSuitableEdit, traineeShoesEdit, trainingLocationEdit;
    EditText traineeDisallowedEdit, incidentEdit, trainerRemarkEdit, siteInChargeNoEdit, ppeCountEdit;
    /**
     * getCheckedRadioButtonId returns -1 when nothing is chosen, which the submit checks test with
     * "< 0" or ">= 0".
     */
    RadioGroup lunchRadioGroup, hiraRadioGroup, ptwRadioGroup, passFailGroup, gradeGroup;
    /**
     * Filled by parseJsonData for fragId below 12 and shown by set_data. The co-trainer 2 and 3
     * fields stay null when pos_json has no "co_trainer_2".
     */
    String trainer, coTrainer, coTrainer2, coTrainer3, clientName, address, generatedBy, eventId, kotsId, trainingType;

    /**
     * practicalAssessmentId starts as "", so a new practical record is posted without an id.
     * set_medical reuses the same field for the medical record id. The two base URLs are prefixed
     * to stored file names to build image addresses.
     */
    String traineeId, practicalAssessmentId = "", posJson, practicalUploadBaseUrl = "https://training-portal.example/kots/uploaded/practical_assessment/",
            medicalUploadBaseUrl = "https://training-portal.example/kots/uploaded//medical/";
    EditText practicalScoreEdit, writtenScoreEdit, traineeRemarkEdit, totalObtainedEdit, totalScoreEdit, ratingEdit;

    /**
     * Created once per cached view. save_to_database opens it, inserts one row and closes it on
     * every use.
     */
    Upload_database uploadDatabase;

    /*
    Medical App vare;
     */
    EditText asthmaRemarkEdit;
    /**
     * Bound by find_all_medicl. Each condition has one remark field and one required yes/no style
     * group.
     */
    EditText epilepsyRemarkEdit, anginaRemarkEdit, vertigoRemarkEdit, claustrophobiaRemarkEdit, bloodPressureRemarkEdit;
    EditText diabetesRemarkEdit, pacemakerRemarkEdit, arthritisRemarkEdit, knownAllergiesRemarkEdit, recentSurgeryRemarkEdit;
    EditText injuryRemarkEdit, anyOtherRemarkEdit;
    RadioGroup asthmaGroup, epilepsyGroup, anginaGroup, vertigoGroup, claustrophobiaGroup, bloodPressureGroup, diabetesGroup;
    RadioGroup pacemakerGroup, arthritisGroup, knownAllergiesGroup, recentSurgeryGroup, injuryGroup, anyOtherGroup;

    /**
     * The view tree is built only once and cached in the view field. When the fragment comes back
     * from the back stack, the same tree is returned with typed text and image lists intact, and
     * the arguments are not parsed again. With no arguments, nothing is inflated and null is
     * returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            uploadDatabase = new Upload_database(getActivity());
            if (getArguments() != null) {
                fragId = getArguments().getInt("frag_id");
                posJson = getArguments().getString("pos_json");
                fragType = getArguments().getString("type", "");
                // This must run before binding, because find_all_Evlid calls set_data, which reads
                // the fields filled here.
                parseJsonData(posJson, fragId);
                assessmentImages = new ArrayList<>();
                writtenImages = new ArrayList<>();

                // fragId 3 and 12 collect several photos in a grid, with three columns on tablets
                // and two on phones. They hide the checkbox and the single photo view that the
                // other class_room_lay forms use.
                if (fragId == 3) {
                    view = inflater.inflate(R.layout.class_room_lay, container, false);

                    find_allid(view);
                    set_lisner();

                    titleView.setText("Add Classroom Session");
                    headerView.setText("Group photographs - Minimum 2 (Trainer and Trainee view) -Maximum 5");
                    if (AppUtils.isTablet(getActivity())) {
                        assessmentImageList.setLayoutManager(new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false));
                    } else {
                        assessmentImageList.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false));
                    }
                    assessmentImageList.setPadding(3, 6, 3, 6);
                    checkBox.setVisibility(View.GONE);
                    photoImage.setVisibility(View.GONE);

                } else if (fragId == 4) {
                    view = inflater.inflate(R.layout.class_room_lay, container, false);
                    find_allid(view);
                    set_lisner();

                    titleView.setText("Add Toolbox Session");
                    headerView.setText("Toolbox talk should be added as a responsibility of trainer before practical assessment and a photo needs to be clicked of the toolbox talk");
                    checkBox.setText("TOOLBOX TALK DELIVERED");
                    assessmentImageList.setVisibility(View.GONE);

                } else if (fragId == 5) {
                    view = inflater.inflate(R.layout.class_room_lay, container, false);

                    find_allid(view);
                    set_lisner();

                    titleView.setText("Add Method of Instruction");
                    headerView.setText("");
                    checkBox.setText("SAFETY PLEDGE TAKEN");

                    assessmentImageList.setVisibility(View.GONE);
                } else if (fragId == 6) {
                    // The evaluation form has no camera. find_all_Evlid wires only the time views
                    // and its submit button.
                    view = inflater.inflate(R.layout.add_training_avl_lay, container, false);
                    find_all_Evlid(view);

                } else if (fragId == 12) {
                    view = inflater.inflate(R.layout.class_room_lay, container, false);

                    find_allid(view);
                    set_lisner();

                    titleView.setText("Upload Medical");
                    headerView.setText("Medical Upload");
                    if (AppUtils.isTablet(getActivity())) {
                        assessmentImageList.setLayoutManager(new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false));
                    } else {
                        assessmentImageList.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false));
                    }
                    assessmentImageList.setPadding(3, 6, 3, 6);
                    checkBox.setVisibility(View.GONE);
                    photoImage.setVisibility(View.GONE);
                    // In update mode the existing medical images are loaded into the grid, so a
                    // resubmit keeps them.
                    if (fragType.equalsIgnoreCase("update")) {
                        set_medical();
                    }

                } else if (fragId == 13) {
                    // findPracticalViews also runs set_practical in update mode, after its text
                    // watchers are attached.
                    view = inflater.inflate(R.layout.add_prctcl_astmnt, container, false);

                    findPracticalViews(view);

                } else if (fragId == 14) {
                    view = inflater.inflate(R.layout.class_room_lay, container, false);

                    find_allid(view);
                    set_lisner();

                    titleView.setText("Add Trainee Feedback");
                    headerView.setText("");
                    checkBox.setText("FEEDBACK COLLECTED");
                    assessmentImageList.setVisibility(View.GONE);
                }
            }

            return view;
        } else {
            return view;
        }
    }


    /**
     * Decides between sending now and queuing offline in all three submit paths. It is true only
     * when an active network exists and reports itself connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return (activeNetwork != null) && activeNetwork.isConnected();
    }

    /**
     * Every one of these views routes to onClick, which branches on the view id.
     */
    private void setTimeClickListeners() {
        submitButton.setOnClickListener(this);
        reportingTimeView.setOnClickListener(this);
        classStartTimeView.setOnClickListener(this);
        lunchStartTimeView.setOnClickListener(this);
        practicalTimeView.setOnClickListener(this);
        batchTimeView.setOnClickListener(this);
        trainingEndTimeView.setOnClickListener(this);
    }

    /**
     * Both choices end in onActivityResult setting towerPhotoPath. Gallery returns a content Uri
     * under GALLERY_PICTURE3. Camera first fixes imagePath and then returns under CAMERA_REQUEST3.
     */
    private void showPictureSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Upload Pictures Option").
                setMessage("How do you want to set your picture?")
                .setPositiveButton("Gallery", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(pickPhoto, GALLERY_PICTURE3);
                    }


                })
                .setNegativeButton("Camera", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String timeStamp = fileNameFormat.format(new Date());
                        // mkdirs creates the folder and any missing parents. It returns false when
                        // the folder already exists, and that result is not checked.
                        new File(GridViewDemo_ImagePath).mkdirs();
                        imagePath = GridViewDemo_ImagePath + timeStamp + ".jpg";
                        startCamera(CAMERA_REQUEST3, timeStamp + ".jpg");

                    }
                });
        builder.show();
    }

    /**
     * The map goes in as the Serializable "data" extra, with type "medical". The transaction
     * replaces the shared container and is added to the back stack, so Back returns to this cached
     * form. commitAllowingStateLoss lets the commit proceed even after the activity state is
     * saved.
     */
    private void openFragmentWithData(HashMap<String, String> hashMap, Fragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", hashMap);
        bundle.putString("type", "medical");
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction().replace(MainActivity.fragContainer, fragment).addToBackStack(null).commitAllowingStateLoss();
    }


    /**
     * The result is inverted: it returns true when the field is empty after trimming, so callers
     * negate it. Whitespace-only input counts as empty. In that case the message is shown, the
     * field is focused, and an inline error is set.
     */
    private boolean validateRequired(EditText editText) {
        if (editText.getText().toString().trim().length() > 0) {
            return false;
        }
        snack_bar_show(editText, "PLEASE FILL THE REQUIRED FIELD.");
        editText.setError("This Field is Mandatory");
        return true;
    }

    /**
     * Asking the parent to focus the child makes a scrolling container bring the offending field
     * into view.
     */
    private void requestFocusOn(View view) {
        view.getParent().requestChildFocus(view, view);
    }

    /**
     * Binds the practical layout, sets grid spans (three on tablets, two on phones), and wires
     * taps and the live score arithmetic. Update mode then prefills everything from pos_json.
     */
    private void findPracticalViews(View view) {
        practicalScoreEdit = (EditText) view.findViewById(R.id.prctcl_scor);
        writtenScoreEdit = (EditText) view.findViewById(R.id.writn_scor);
        traineeRemarkEdit = (EditText) view.findViewById(R.id.trne_rmrk);
        totalObtainedEdit = (EditText) view.findViewById(R.id.totl_scor_obtn);
        totalScoreEdit = (EditText) view.findViewById(R.id.totl_scor);
        ratingEdit = (EditText) view.findViewById(R.id.rting);

        assessmentImageList = (RecyclerView) view.findViewById(R.id.list);
        writtenImageGrid = (RecyclerView) view.findViewById(R.id.wrtn_ass_grid);
        cameraSmileView = (ImageView) view.findViewById(R.id.camera_smile);
        writtenAssessmentPick = (ImageView) view.findViewById(R.id.wrtn_ass_pick);
        towerPhotoView = (ImageView) view.findViewById(R.id.tower_photo_view);
        towerPhotoPick = (ImageView) view.findViewById(R.id.tower_photo_pick);
        passFailGroup = (RadioGroup) view.findViewById(R.id.pas_fail_rg);
        gradeGroup = (RadioGroup) view.findViewById(R.id.grad_rg);
        submitButton = (TextView) view.findViewById(R.id.prctcl_sbmt);

        if (AppUtils.isTablet(getActivity())) {
            assessmentImageList.setLayoutManager(new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false));
        } else {
            assessmentImageList.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false));
        }
        assessmentImageList.setPadding(3, 6, 3, 6);
        if (AppUtils.isTablet(getActivity())) {
            writtenImageGrid.setLayoutManager(new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false));
        } else {
            writtenImageGrid.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false));
        }
        writtenImageGrid.setPadding(3, 6, 3, 6);

        cameraSmileView.setOnClickListener(this);
        writtenAssessmentPick.setOnClickListener(this);
        towerPhotoPick.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        practicalScoreEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The total is the sum of both scores, and any non-numeric text counts as 0. For
                // example, practical "40" with written empty gives total 40, and then written "35"
                // gives 75.
                int prct = String_toInt("" + charSequence);
                int wrn = String_toInt("" + writtenScoreEdit.getText().toString());
                totalObtainedEdit.setText("" + (wrn + prct));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Mirrors the practical watcher, so the total updates whichever score field changes.
        writtenScoreEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                int wrt = String_toInt("" + charSequence);
                int practTotal = String_toInt("" + practicalScoreEdit.getText().toString());
                totalObtainedEdit.setText("" + (wrt + practTotal));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        totalObtainedEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The rating is an integer percentage, obtained × 100 / total, truncated. For
                // example, 45 of 60 gives 75, and 7 of 9 gives 77. When either value is 0 or
                // non-numeric, the rating keeps its previous text, which also avoids dividing by
                // zero. The score watchers set the obtained field, so they chain into this one.
                int obt = String_toInt("" + charSequence);
                int totl = String_toInt("" + totalScoreEdit.getText().toString());
                if (totl > 0 && obt > 0) {
                    ratingEdit.setText("" + (obt * 100 / totl));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        totalScoreEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same formula triggered from the total side, so the rating updates whichever of
                // the two is edited last.
                int totl = String_toInt("" + charSequence);
                int obt = String_toInt("" + totalObtainedEdit.getText().toString());
                if (totl > 0 && obt > 0) {
                    ratingEdit.setText("" + (obt * 100 / totl));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The watchers are attached first, so each setText in set_practical fires them. The stored
        // total and rating are set after the scores, so the stored values, not the recomputed
        // ones, end up on screen.
        if (fragType.equalsIgnoreCase("update")) {
            set_practical();
        }
    }


    /**
     * Event forms (below 12) read the event, client and trainer fields. The trainee forms (12, 13,
     * 14) read only the event and trainee ids. A missing key throws, and the catch keeps whatever
     * fields were already set while the rest stay null. "co_trainer_3" is read only when
     * "co_trainer_2" is present.
     */
    private void parseJsonData(String jsonObject, int fragId) {
        try {
            JSONObject jsondata = new JSONObject(jsonObject);
            if (fragId < 12) {
                eventId = jsondata.getString("event_id");
                kotsId = jsondata.getString("kots_id_show");
                clientName = jsondata.getString("client_name");
                fromDate = jsondata.getString("from_date");
                toDate = jsondata.getString("to_date");
                trainingType = jsondata.getString("training_type");
                trainer = jsondata.getString("trainer");
                coTrainer = jsondata.getString("co_trainer");
                if (jsondata.has("co_trainer_2")) {
                    coTrainer2 = jsondata.getString("co_trainer_2");
                    coTrainer3 = jsondata.getString("co_trainer_3");
                }
                generatedBy = jsondata.getString("generated_by");
                address = jsondata.getString("address");
            } else {
                eventId = jsondata.getString("event_id");
                traineeId = jsondata.getString("trainee_id");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same inverted result as validateRequired, but without trimming and without an inline error,
     * since these views are filled by the time picker rather than typed.
     */
    private boolean validateRequiredView(TextView textView) {
        if (textView.getText().toString().length() > 0) {
            return false;
        }
        snack_bar_show(textView, "PLEASE FILL THE REQUIRED FIELD.");
        return true;
    }

    /**
     * Any text that is not a plain int gives 0. Prefixing "" turns a null into "null", which fails
     * to parse. For example, "12" gives 12, while "", "3.5" and "9999999999" (beyond int range)
     * all give 0.
     */
    public int String_toInt(String str) {
        int result = 0;
        try {
            result = Integer.parseInt("" + str);
        } catch (NumberFormatException e) {
            result = 0;
        }
        return result;
    }

    /**
     * Binds the evaluation layout, wires the time views and submit, then shows the parsed event
     * data. It depends on parseJsonData having run first.
     */
    public void find_all_Evlid(View view) {
        ktcIdView = (TextView) view.findViewById(R.id.ktc_id);
        trainingModelView = (TextView) view.findViewById(R.id.tr_mdl);
        trainerNameView = (TextView) view.findViewById(R.id.trnr_nam);
        clientNameView = (TextView) view.findViewById(R.id.clnt_nam);
        clientContactEdit = (EditText) view.findViewById(R.id.cl_contct_edt);
        trainingDateView = (TextView) view.findViewById(R.id.trning_date);
        trainingLocationEdit = (EditText) view.findViewById(R.id.trning_loc);
        coTrainerNameView = (TextView) view.findViewById(R.id.ctrnr_nam);
        coTrainer2NameView = (TextView) view.findViewById(R.id.ctrnr2_nam);
        coTrainer3NameView = (TextView) view.findViewById(R.id.ctrnr3_nam);
        reportingTimeView = (TextView) view.findViewById(R.id.reportin_time);
        classStartTimeView = (TextView) view.findViewById(R.id.cls_strt_time);
        lunchStartTimeView = (TextView) view.findViewById(R.id.lnch_strt_time);
        practicalTimeView = (TextView) view.findViewById(R.id.prctcl_tr_time);
        coordinatorNameView = (TextView) view.findViewById(R.id.cordintr_nam);
        batchTimeView = (TextView) view.findViewById(R.id.btch_time);
        trainingEndTimeView = (TextView) view.findViewById(R.id.trng_end_tim);
        submitButton = (TextView) view.findViewById(R.id.sbmit_btn);

        regionEdit = (EditText) view.findViewById(R.id.regn_edt);
        traineeCountEdit = (EditText) view.findViewById(R.id.no_oftrine_edt);
        siteSuitableEdit = (EditText) view.findViewById(R.id.site_sutbl);
        traineeShoesEdit = (EditText) view.findViewById(R.id.trne_shoes);
        siteInChargeEdit = (EditText) view.findViewById(R.id.site_inchrg);
        siteInChargeNoEdit = (EditText) view.findViewById(R.id.inchrg_no);
        ppeCountEdit = (EditText) view.findViewById(R.id.no_ppe_edt);
        traineeDisallowedEdit = (EditText) view.findViewById(R.id.no_oftrine_disalw);
        incidentEdit = (EditText) view.findViewById(R.id.incidnt_edt);
        trainerRemarkEdit = (EditText) view.findViewById(R.id.trnr_rem);

        hiraRadioGroup = (RadioGroup) view.findViewById(R.id.hira_rg);
        ptwRadioGroup = (RadioGroup) view.findViewById(R.id.ptw_rg);
        lunchRadioGroup = (RadioGroup) view.findViewById(R.id.lnch_rg);

        setTimeClickListeners();
        set_data();
    }


    /**
     * Its submit button id reaches the mdcl_sbmit_btn case in onClick, which requires an answer in
     * every group.
     */
    public void find_all_medicl(View view) {
        submitButton = (TextView) view.findViewById(R.id.mdcl_sbmit_btn);

        asthmaRemarkEdit = (EditText) view.findViewById(R.id.asthma_rmrk);
        epilepsyRemarkEdit = (EditText) view.findViewById(R.id.epilepsy_rmrk);
        anginaRemarkEdit = (EditText) view.findViewById(R.id.angina_rmrk);
        vertigoRemarkEdit = (EditText) view.findViewById(R.id.vertigo_rmrk);
        claustrophobiaRemarkEdit = (EditText) view.findViewById(R.id.clstrphbia_rmrk);
        bloodPressureRemarkEdit = (EditText) view.findViewById(R.id.bld_prsr_rmrk);
        diabetesRemarkEdit = (EditText) view.findViewById(R.id.dibtes_rmrk);
        pacemakerRemarkEdit = (EditText) view.findViewById(R.id.pacemaker_rmrk);
        arthritisRemarkEdit = (EditText) view.findViewById(R.id.arthritis_rmrk);
        knownAllergiesRemarkEdit = (EditText) view.findViewById(R.id.knwn_alrgis_rmrk);
        recentSurgeryRemarkEdit = (EditText) view.findViewById(R.id.rcnt_srgry_rmrk);
        injuryRemarkEdit = (EditText) view.findViewById(R.id.injury_rmrk);
        anyOtherRemarkEdit = (EditText) view.findViewById(R.id.any_other_rmrk);

        asthmaGroup = (RadioGroup) view.findViewById(R.id.asthma_rg);
        epilepsyGroup = (RadioGroup) view.findViewById(R.id.epilepsy_rg);
        anginaGroup = (RadioGroup) view.findViewById(R.id.angina_rg);
        vertigoGroup = (RadioGroup) view.findViewById(R.id.vertigo_rg);
        claustrophobiaGroup = (RadioGroup) view.findViewById(R.id.clstrphbia_rg);
        bloodPressureGroup = (RadioGroup) view.findViewById(R.id.bld_prsr_rg);
        diabetesGroup = (RadioGroup) view.findViewById(R.id.dibtes_rg);
        pacemakerGroup = (RadioGroup) view.findViewById(R.id.pacemaker_rg);
        arthritisGroup = (RadioGroup) view.findViewById(R.id.arthritis_rg);
        knownAllergiesGroup = (RadioGroup) view.findViewById(R.id.knwn_alrgis_rg);
        recentSurgeryGroup = (RadioGroup) view.findViewById(R.id.rcnt_srgry_rg);
        injuryGroup = (RadioGroup) view.findViewById(R.id.injury_rg);
        anyOtherGroup = (RadioGroup) view.findViewById(R.id.any_other_rg);

        submitButton.setOnClickListener(this);

    }


    /**
     * These are the views shared by every class_room_lay form. Callers then hide or relabel parts
     * of them per fragId.
     */
    public void find_allid(View view) {
        titleView = (TextView) view.findViewById(R.id.title_tv);
        headerView = (TextView) view.findViewById(R.id.header_tv);
        submitWebButton = (TextView) view.findViewById(R.id.sbmt_wbtn);

        checkBox = (CheckBox) view.findViewById(R.id.check_bx);
        assessmentImageList = (RecyclerView) view.findViewById(R.id.list);
        cameraSmileView = (ImageView) view.findViewById(R.id.camera_smile);
        photoImage = (ImageView) view.findViewById(R.id.photo_img);
    }


    /**
     * Looks up the file path that MediaStore stores in the DATA column for the Uri. Any failure,
     * such as a null cursor, a missing column or no row, falls back to the Uri's own path. The
     * finally block closes the cursor in every case.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            return contentUri.getPath();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * With a connection, the request goes out as multipart. On success a JSON object shows its
     * "message" and returns home. A JSON array is only logged, an error is told to the user, and
     * the user stays on the form. With no connection, the params and the string form of the image
     * map are queued in the local upload table instead.
     */
    public void make_post_request(String url, HashMap<String, String> params, HashMap<String, File> imageHashmap) {
        if (isNetworkConnected()) {
            Log.e("post url", " is  " + url);
            new Karam_Main_Request(getActivity()).multipart_request(url, params, imageHashmap, new Karam_Main_Request.ResponseListener() {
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
                    // The screen may have been closed before the reply came: nothing to leave.
                    if (!isAdded()) {
                        return;
                    }
                    try {
                        // The first token chooses the branch. A reply that is neither an object
                        // nor an array matches no branch and leaves the form on screen. Malformed
                        // text throws and is only logged.
                        Object jsondata = new JSONTokener(response).nextValue();
                        if (jsondata instanceof JSONObject) {
                            JSONObject object = new JSONObject(response);
                            // A reply without "message" throws here, so the screen does not go
                            // home.
                            snack_show(cameraSmileView, object.getString("message"));
                            AppUtils.go_home(getActivity());
                            Log.e("response1", " is data  " + object);
                        } else if (jsondata instanceof JSONArray) {
                            JSONArray object = new JSONArray(response);
                            Log.e("response 12", " is data  " + object);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // The offline queue receives only the text of the file map (keys and paths), not the
            // files themselves. save_to_database then leaves the form.
            save_to_database(url, eventId, params, imageHashmap.toString());
        }

    }


    /**
     * Only RESULT_OK is handled. A cancelled capture leaves the lists and paths unchanged. The
     * catches around the camera branches keep a failure from closing the screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {

            // CameraActivity wrote the file at imagePath, set just before the launch. The adapter
            // is rebuilt over the whole list rather than notified.
            if (requestCode == CAMERA_REQUEST) {
                try {
                    if (imagePath != null) {
                        assessmentImages.add(imagePath);
                    }
                    assessmentImageList.setAdapter(new Quality_image_adepter(getActivity(), assessmentImages));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == CAMERA_REQUEST2) {
                try {
                    if (imagePath != null) {
                        writtenImages.add(imagePath);
                    }
                    writtenImageGrid.setAdapter(new Quality_image_adepter(getActivity(), writtenImages));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == GALLERY_PICTURE) {
                if (intent == null)
                    return;

                // The extra holds several paths joined by '|'. For example, "a.jpg|b.jpg" adds two
                // entries.
                String data = intent.getStringExtra("data");

                String[] stringArray = data.split("\\|");
                assessmentImages.addAll(Arrays.asList(stringArray));

                if (assessmentImages == null) {
                    return;
                }
                assessmentImageList.setAdapter(new Quality_image_adepter(getActivity(), assessmentImages));

            } else if (requestCode == GALLERY_PICTURE2) {
                if (intent == null)
                    return;

                String data = intent.getStringExtra("data");

                String[] stringArray = data.split("\\|");
                writtenImages.addAll(Arrays.asList(stringArray));

                if (writtenImages == null) {
                    return;
                }
                writtenImageGrid.setAdapter(new Quality_image_adepter(getActivity(), writtenImages));

            } else if (requestCode == GALLERY_PICTURE3) {
                // The content Uri is shown directly. It is resolved to a file path only for the
                // later upload.
                Uri uri = intent.getData();
                if (uri == null) return;
                towerPhotoView.setImageURI(uri);
                towerPhotoView.setVisibility(View.VISIBLE);
                towerPhotoPath = getRealPathFromURI(uri);

            } else if (requestCode == CAMERA_REQUEST3) {
                // Decodes the file the camera just wrote at imagePath for the preview.
                towerPhotoView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
                towerPhotoView.setVisibility(View.VISIBLE);
                towerPhotoPath = imagePath;
                Log.e("imagesPath", "imagesPath  is " + imagePath);

            } else if (requestCode == 1) {
                Log.e("image path", " is " + imagePath);
                photoImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));
                photoImage.setVisibility(View.VISIBLE);
                towerPhotoPath = imagePath;
            } else if (requestCode == 2) {
                Uri uri = intent.getData();
                photoImage.setImageURI(uri);
                photoImage.setVisibility(View.VISIBLE);
                towerPhotoPath = getRealPathFromURI(uri);

            }
        }
    }

    /**
     * Every tap first checks the permissions. If any is missing, the tap only requests them, and
     * the user must tap again after granting.
     */
    @SuppressLint("ResourceType")
    @Override
    public void onClick(View view) {
        if (!Check_permissions.hasPermissions(getActivity(), requiredPermissions)) {
            Check_permissions.request_permissions(getActivity(), requiredPermissions);
        } else {
            switch (view.getId()) {
                case R.id.camera_smile:
                    // The grid forms add captures one at a time. The camera refuses once the list
                    // holds 4 entries, so at most four are taken this way. The other forms take
                    // one photo under code 1, and each new capture replaces imagePath.
                    if (fragId == 3 || fragId == 12 || fragId == 13) {
                        if (assessmentImages.size() < 4) {
                            String timeStamp = fileNameFormat.format(new Date());
                            new File(GridViewDemo_ImagePath).mkdirs();
                            imagePath = GridViewDemo_ImagePath + timeStamp + ".jpg";
                            startCamera(CAMERA_REQUEST, timeStamp + ".jpg");
                        } else {
                            Snackbar.make(this.view, "You can not Add more Images.", Snackbar.LENGTH_LONG).show();
                        }

                    } else {
                        String timeStamp = fileNameFormat.format(new Date());
                        new File(GridViewDemo_ImagePath).mkdirs();
                        imagePath = GridViewDemo_ImagePath + timeStamp + ".jpg";
                        startCamera(1, timeStamp + ".jpg");
                    }
                    break;
                case R.id.sbmt_wbtn:
                    // A submit needs either a grid photo or a started single capture. imagePath is
                    // set when the camera opens, even if the capture is then cancelled, which is
                    // why the file is checked for existence below.
                    if (assessmentImages.size() < 1 && imagePath.equals("")) {
                        snack_show(cameraSmileView, "Please Capture a Site Photo.");
                        return;
                    }

                    HashMap<String, String> params = new HashMap<>();
                    HashMap<String, File> imageHashMap = new HashMap<>();

                    if (assessmentImages.size() > 0) {
                        for (int i = 0; i < assessmentImages.size(); i++) {
                            // Entries containing "https" are images already on the server (see
                            // set_medical) and are sent as text. Local paths are sent as files
                            // under the same indexed key. For example, two entries give
                            // "user_image[0]" and "user_image[1]".
                            if (assessmentImages.get(i).contains("https")) {
                                params.put("user_image[" + i + "]", assessmentImages.get(i));
                            } else {
                                File imageFile = new File(assessmentImages.get(i));
                                imageHashMap.put("user_image[" + i + "]", imageFile);
                            }
                        }
                    } else {
                        File imageFile = new File(imagePath);
                        if (!imageFile.exists()) {
                            AppUtils.snack_bar_show(getActivity(), "Please add a image.");
                            return;
                        }
                        // The single-photo forms send one file under the unindexed key
                        // "user_image".
                        imageHashMap.put("user_image", imageFile);
                    }
                    params.put("event_id", eventId);

                    // Each fragId picks its endpoint and extra fields. For 12 in update mode, the
                    // existing record id is sent as "medical_id" so the server can match the
                    // record.
                    if (fragId == 3) {
                        postUrl = "https://www.training-portal.example/kots/api/post_add_classroom_session";
                    } else if (fragId == 4) {
                        params.put("toolbox_delivered", "" + checkBox.isChecked());
                        postUrl = "https://www.training-portal.example/kots/api/post_add_toolbox_talk";
                    } else if (fragId == 5) {
                        params.put("safety_taken", "" + checkBox.isChecked());
                        postUrl = "https://www.training-portal.example/kots/api/post_add_safety_pledge";
                    } else if (fragId == 12) {
                        params.put("trainee_id", "" + traineeId);
                        if (fragType.equals("update")) {
                            if (practicalAssessmentId != null && !practicalAssessmentId.equals("")) {
                                params.put("medical_id", "" + practicalAssessmentId);
                            }
                        }
                        postUrl = "https://www.training-portal.example/kots/api/medical_upload";
                    } else if (fragId == 14) {
                        params.put("trainee_id", "" + traineeId);
                        params.put("feedback_collected", "" + checkBox.isChecked());
                        postUrl = "https://www.training-portal.example/kots/api/add_trainee_feedback_post";
                    }
                    make_post_request(postUrl, params, imageHashMap);
                    break;
                case R.id.reportin_time:
                    showTimePickerDialog(reportingTimeView);
                    break;
                case R.id.cls_strt_time:
                    showTimePickerDialog(classStartTimeView);
                    break;
                case R.id.lnch_strt_time:
                    showTimePickerDialog(lunchStartTimeView);
                    break;
                case R.id.btch_time:
                    showTimePickerDialog(batchTimeView);
                    break;
                case R.id.prctcl_tr_time:
                    showTimePickerDialog(practicalTimeView);
                    break;
                case R.id.trng_end_tim:
                    showTimePickerDialog(trainingEndTimeView);
                    break;
                case R.id.sbmit_btn:
                    // && stops at the first empty field, so only that field gets the message and
                    // focus. Fields are checked in the order written. The HIRA and PTW groups are
                    // checked only after all of these pass.
                    if (!validateRequired(regionEdit) && !validateRequired(traineeCountEdit) && !validateRequiredView(reportingTimeView) && !validateRequired(ppeCountEdit) && !validateRequiredView(lunchStartTimeView) && !validateRequired(siteInChargeNoEdit) && !validateRequired(siteInChargeEdit) && !validateRequiredView(trainingEndTimeView) && !validateRequired(incidentEdit) && !validateRequired(trainerRemarkEdit)) {
                        if (hiraRadioGroup.getCheckedRadioButtonId() < 0) {
                            snack_bar_show(hiraRadioGroup, "Please Fill All Mandatory Field");
                            return;
                        } else if (ptwRadioGroup.getCheckedRadioButtonId() < 0) {
                            snack_bar_show(ptwRadioGroup, "Please Fill All Mandatory Field");
                            return;
                        }
                        post_eval_data();
                    }

                    break;
                case R.id.mdcl_sbmit_btn:
                    Log.e("btn ", "clicked run");
                    // Each of the 13 groups needs a choice. If any is missing, a single message is
                    // anchored on asthmaGroup.
                    if (asthmaGroup.getCheckedRadioButtonId() >= 0 && epilepsyGroup.getCheckedRadioButtonId() >= 0 &&
                            anginaGroup.getCheckedRadioButtonId() >= 0 && vertigoGroup.getCheckedRadioButtonId() >= 0 &&
                            claustrophobiaGroup.getCheckedRadioButtonId() >= 0 && bloodPressureGroup.getCheckedRadioButtonId() >= 0 &&
                            diabetesGroup.getCheckedRadioButtonId() >= 0 && pacemakerGroup.getCheckedRadioButtonId() >= 0 &&
                            arthritisGroup.getCheckedRadioButtonId() >= 0 && knownAllergiesGroup.getCheckedRadioButtonId() >= 0 &&
                            recentSurgeryGroup.getCheckedRadioButtonId() >= 0 && injuryGroup.getCheckedRadioButtonId() >= 0 &&
                            anyOtherGroup.getCheckedRadioButtonId() >= 0) {
                        post_medcl_data();
                    } else {
                        snack_bar_show(asthmaGroup, "Please Fill All Mandatory Field");
                    }
                    break;

                // Nothing is validated here. post_practical_data sends whatever is filled and
                // leaves out unchosen radio answers.
                case R.id.prctcl_sbmt:
                    Log.e("btn ", "clicked run");
                    post_practical_data();
                    break;

                case R.id.wrtn_ass_pick:
                    // Written-sheet photos exist only on the practical form, with the same
                    // four-photo cap as the assessment grid.
                    if (fragId == 13) {
                        if (writtenImages.size() < 4) {
                            String timeStamp = fileNameFormat.format(new Date());
                            new File(GridViewDemo_ImagePath).mkdirs();
                            imagePath = GridViewDemo_ImagePath + timeStamp + ".jpg";
                            startCamera(CAMERA_REQUEST2, timeStamp + ".jpg");
                        } else {
                            Snackbar.make(this.view, "You can not Add more Images.", Snackbar.LENGTH_LONG).show();
                        }

                    }
                    break;

                case R.id.tower_photo_pick:
                    if (fragId == 13) {
                        showPictureSourceDialog();
                    }
                    break;
            }
        }


    }

    /**
     * Builds the evaluation fields under the key names the server expects, so each key string must
     * stay exactly as written. The request is a plain form post with no files. Offline, it is
     * queued with an empty image string.
     */
    public void post_eval_data() {
        HashMap<String, String> params = new HashMap<>();

        params.put("event_id", eventId);
        params.put("region", regionEdit.getText().toString());
        params.put("no_of_participants", traineeCountEdit.getText().toString());
        params.put("trainer_reporting_time", reportingTimeView.getText().toString());
        params.put("start_time_classroom_training", classStartTimeView.getText().toString());
        params.put("start_time_lunch", lunchStartTimeView.getText().toString());
        params.put("was_site_suitable", siteSuitableEdit.getText().toString());
        params.put("address", trainingLocationEdit.getText().toString());
        params.put("trainees_arrival_time_first", batchTimeView.getText().toString());
        params.put("practical_training_start_time", practicalTimeView.getText().toString());
        params.put("site_in_charge_no", siteInChargeNoEdit.getText().toString());
        params.put("site_in_charge", siteInChargeEdit.getText().toString());
        params.put("lunch_provided_by_client", ((RadioButton) lunchRadioGroup.findViewById(lunchRadioGroup.getCheckedRadioButtonId())).getText().toString());
        // Submit only calls this once the HIRA and PTW answers are chosen.
        params.put("hira_done", ((RadioButton) hiraRadioGroup.findViewById(hiraRadioGroup.getCheckedRadioButtonId())).getText().toString());
        params.put("permit_to_work", ((RadioButton) ptwRadioGroup.findViewById(ptwRadioGroup.getCheckedRadioButtonId())).getText().toString());
        params.put("training_end_time", trainingEndTimeView.getText().toString());
        params.put("no_of_trinee_disallowed", traineeDisallowedEdit.getText().toString());
        params.put("incident_during_training", incidentEdit.getText().toString());
        params.put("trainer_comment", trainerRemarkEdit.getText().toString());
        params.put("no_of_trainees_reported_without_Shoes", traineeShoesEdit.getText().toString());
        // This is the moment of submission, formatted with feedbackDateFormat, not the training
        // date.
        params.put("feedback_date", "" + feedbackDateFormat.format(new Date()));

        Karam_Main_Request request = new Karam_Main_Request(getActivity());
        Log.e("dat post ", " " + params);

        if (isNetworkConnected()) {
            // On success, the reply's message is shown and the app goes home. On error, the form
            // stays for a retry.
            request.make_post_request("https://www.training-portal.example/kots/api/add_training_evaluation_post", params, new Karam_Main_Request.ResponseListener() {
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
                    // The screen may have been closed before the reply came: nothing to leave.
                    if (!isAdded()) {
                        return;
                    }
                    try {
                        Object jsondata = new JSONTokener(response).nextValue();
                        if (jsondata instanceof JSONObject) {
                            JSONObject object = new JSONObject(response);
                            snack_show(regionEdit, object.getString("message"));
                            Log.e("response1", " is data  " + object);
                            AppUtils.go_home(getActivity());
                        } else if (jsondata instanceof JSONArray) {
                            JSONArray object = new JSONArray(response);

                            Log.e("response 12", " is data  " + object);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            save_to_database("https://www.training-portal.example/kots/api/add_training_evaluation_post", eventId, params, "");
        }

    }

    /**
     * Nothing is sent from here. The answers travel in the bundle to Signature_fragment. The radio
     * button labels themselves become the submitted values, so relabelling a button in the layout
     * changes the data sent.
     */
    public void post_medcl_data() {
        HashMap<String, String> params = new HashMap<>();
        params.put("event_id", eventId);
        params.put("trainee_id", traineeId);
        params.put("asthma_respiratory_remark", asthmaRemarkEdit.getText().toString());
        params.put("epilepsy_blackouts_remark", epilepsyRemarkEdit.getText().toString());
        params.put("angina_heart_remark", anginaRemarkEdit.getText().toString());
        params.put("vertigo_inner_ear_remark", vertigoRemarkEdit.getText().toString());
        params.put("claustrophobia_remark", claustrophobiaRemarkEdit.getText().toString());
        params.put("blood_pressure_remark", bloodPressureRemarkEdit.getText().toString());
        params.put("diabetes_remarks", diabetesRemarkEdit.getText().toString());
        params.put("pacemaker_remark", pacemakerRemarkEdit.getText().toString());
        params.put("arthritis_osteoarthritis_remark", arthritisRemarkEdit.getText().toString());
        params.put("known_allergies_remark", knownAllergiesRemarkEdit.getText().toString());
        params.put("recent_surgery_remark", recentSurgeryRemarkEdit.getText().toString());
        params.put("injury_amputation_remark", injuryRemarkEdit.getText().toString());
        params.put("any_other_medical_remark", anyOtherRemarkEdit.getText().toString());

        params.put("asthma_respiratory", ((RadioButton) asthmaGroup.findViewById(asthmaGroup.getCheckedRadioButtonId())).getText().toString());
        params.put("epilepsy_blackouts", ((RadioButton) epilepsyGroup.findViewById(epilepsyGroup.getCheckedRadioButtonId())).getText().toString());
        params.put("angina_heart", ((RadioButton) anginaGroup.findViewById(anginaGroup.getCheckedRadioButtonId())).getText().toString());
        params.put("vertigo_inner_ear", ((RadioButton) vertigoGroup.findViewById(vertigoGroup.getCheckedRadioButtonId())).getText().toString());
        params.put("claustrophobia", ((RadioButton) claustrophobiaGroup.findViewById(claustrophobiaGroup.getCheckedRadioButtonId())).getText().toString());
        params.put("blood_pressure", ((RadioButton) bloodPressureGroup.findViewById(bloodPressureGroup.getCheckedRadioButtonId())).getText().toString());
        params.put("diabetes", ((RadioButton) diabetesGroup.findViewById(diabetesGroup.getCheckedRadioButtonId())).getText().toString());
        params.put("pacemaker", ((RadioButton) pacemakerGroup.findViewById(pacemakerGroup.getCheckedRadioButtonId())).getText().toString());
        params.put("arthritis_osteoarthritis", ((RadioButton) arthritisGroup.findViewById(arthritisGroup.getCheckedRadioButtonId())).getText().toString());
        params.put("known_allergies", ((RadioButton) knownAllergiesGroup.findViewById(knownAllergiesGroup.getCheckedRadioButtonId())).getText().toString());
        params.put("recent_surgery", ((RadioButton) recentSurgeryGroup.findViewById(recentSurgeryGroup.getCheckedRadioButtonId())).getText().toString());
        params.put("injury_amputation", ((RadioButton) injuryGroup.findViewById(injuryGroup.getCheckedRadioButtonId())).getText().toString());
        params.put("any_other_medical", ((RadioButton) anyOtherGroup.findViewById(anyOtherGroup.getCheckedRadioButtonId())).getText().toString());

        openFragmentWithData(params, new Signature_fragment());
    }

    /**
     * Posts one trainee's scores, answers and photos as a multipart request. Radio answers are
     * included only when one is chosen. A new record has no id, because practicalAssessmentId is
     * still "".
     */
    public void post_practical_data() {
        HashMap<String, String> params = new HashMap<>();
        params.put("event_id", eventId);
        params.put("trainee_id", traineeId);
        if (!practicalAssessmentId.equals("")) {
            params.put("practical_assessment_id", practicalAssessmentId);
        }
        params.put("practical_assessment_score", practicalScoreEdit.getText().toString());
        params.put("written_assessment_score", writtenScoreEdit.getText().toString());
        params.put("total_score_obtained", totalObtainedEdit.getText().toString());
        params.put("trainee_remark", traineeRemarkEdit.getText().toString());
        params.put("total_score", totalScoreEdit.getText().toString());
        params.put("rating", ratingEdit.getText().toString());
        // Local wall-clock time of submission on a 12-hour clock with an AM/PM marker.
        params.put("time", new SimpleDateFormat("hh:mm:ss a").format(new Date()));

        if (passFailGroup.findViewById(passFailGroup.getCheckedRadioButtonId()) != null) {
            params.put("pass_fail", ((RadioButton) passFailGroup.findViewById(passFailGroup.getCheckedRadioButtonId())).getText().toString());
        }
        if (gradeGroup.findViewById(gradeGroup.getCheckedRadioButtonId()) != null) {
            params.put("grade", ((RadioButton) gradeGroup.findViewById(gradeGroup.getCheckedRadioButtonId())).getText().toString());
        }


        HashMap<String, File> imageHashMap = new HashMap<>();

        // Only files that exist on the device are attached. Remote addresses loaded by
        // set_practical fail exists() and are skipped. Keys keep the list index, so a gap can
        // appear. For example, [remote, local] sends only "user_assessment_image[1]".
        if (assessmentImages.size() > 0) {
            for (int i = 0; i < assessmentImages.size(); i++) {
                final File imageFile = new File(assessmentImages.get(i));
                if (imageFile.exists()) {
                    imageHashMap.put("user_assessment_image[" + i + "]", imageFile);
                }
            }
        }

        if (writtenImages.size() > 0) {
            for (int i = 0; i < writtenImages.size(); i++) {
                final File imageFile = new File(writtenImages.get(i));
                if (imageFile.exists()) {
                    imageHashMap.put("user_written_image[" + i + "]", imageFile);
                }
            }
        }

        // In update mode this can hold a remote address, which is not a local file and so is not
        // re-uploaded.
        if (towerPhotoPath != null) {
            final File imageFile = new File(towerPhotoPath);
            if (imageFile.exists()) {
                imageHashMap.put("tower_photo", imageFile);
            }
        }

        if (isNetworkConnected()) {
            Karam_Main_Request request = new Karam_Main_Request(getActivity());
            Log.e("dat post ", " " + params);
            request.multipart_request("https://www.training-portal.example/kots/api/add_practical_assessment_post", params, imageHashMap, new Karam_Main_Request.ResponseListener() {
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
                    // The screen may have been closed before the reply came: nothing to leave.
                    if (!isAdded()) {
                        return;
                    }
                    try {
                        Object jsondata = new JSONTokener(response).nextValue();
                        if (jsondata instanceof JSONObject) {
                            JSONObject object = new JSONObject(response);
                            snack_show(practicalScoreEdit, object.getString("message"));
                            // The chosen trainee in the list is marked with view count "1", and
                            // Back returns to that list rather than going home.
                            if (Trainee_list_adapter.selected_trainee != null) {
                                Trainee_list_adapter.selected_trainee.setView_count("1");
                            }

                            getActivity().onBackPressed();
                            Log.e("response1", " is data  " + object);
                        } else if (jsondata instanceof JSONArray) {
                            JSONArray object = new JSONArray(response);

                            Log.e("response 12", " is data  " + object);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Offline, the request is queued with the text of the file map, like the other
            // multipart path.
            save_to_database("https://www.training-portal.example/kots/api/add_practical_assessment_post", eventId, params, imageHashMap.toString());
        }

    }

    /**
     * Stores one pending request (user id, endpoint, event id, params as a JSON object string,
     * image text) and then always leaves the form. For example, a map with event_id "7" is stored
     * as {"event_id":"7"}.
     */
    public void save_to_database(String url, String event_id, HashMap<String, String> params, String imagesPath) {
        uploadDatabase.open();
        uploadDatabase.insert_add_data(MainActivity.user_id, url, event_id, new JSONObject(params).toString(), imagesPath);
        uploadDatabase.close();
        AppUtils.snack_bar_show(getActivity(), "Data Saved Offline.");
        AppUtils.go_home(getActivity());
    }


    /**
     * Shows the fields from parseJsonData. Fields left null, such as absent co-trainers, show as
     * empty text. Only the location field is editable and is posted back as "address".
     */
    public void set_data() {
        ktcIdView.setText(kotsId);
        trainingModelView.setText(trainingType);
        trainerNameView.setText(trainer);
        clientNameView.setText(clientName);
        trainingLocationEdit.setText(address);
        coordinatorNameView.setText(generatedBy);
        coTrainerNameView.setText(coTrainer);
        coTrainer2NameView.setText(coTrainer2);
        coTrainer3NameView.setText(coTrainer3);
        trainingDateView.setText(fromDate);
    }

    /**
     * These are the only taps that class_room_lay forms need: capture and submit.
     */
    public void set_lisner() {
        cameraSmileView.setOnClickListener(this);
        submitWebButton.setOnClickListener(this);
    }

    /**
     * Reads the medical keys from pos_json and replaces the event id from parseJsonData with
     * "medical_event_id". The medical record id is kept in practicalAssessmentId, which sbmt_wbtn
     * sends as "medical_id".
     */
    public void set_medical() {
        assessmentImageList = (RecyclerView) view.findViewById(R.id.list);
        try {
            JSONObject data = new JSONObject(posJson);
            eventId = data.getString("medical_event_id");
            traineeId = data.getString("trainee_id");
            practicalAssessmentId = data.getString("medical_id");

            if (!data.getString("medical_upload").equals("")) {
                // A value containing "[" is treated as a JSON array of file names and parsed with
                // Gson. Any other value is one file name. For example, ["a.jpg","b.jpg"] adds two
                // addresses. Each gets the medical base URL, so sbmt_wbtn sends them as text, not
                // files.
                if (data.getString("medical_upload").contains("[")) {
                    List<String> arrayList = new Gson().fromJson(data.getString("medical_upload"), ArrayList.class);
                    for (String str : arrayList) {
                        assessmentImages.add(medicalUploadBaseUrl + str);
                    }
                } else {
                    assessmentImages.add(medicalUploadBaseUrl + data.getString("medical_upload"));
                }
                assessmentImageList.setAdapter(new Quality_image_adepter(getActivity(), assessmentImages));
                Log.e("images", " is " + assessmentImages);
            }
            AppUtils.load_image(imagePath, photoImage);
        } catch (JSONException e) {
            Log.e("Json error", " is " + e.getMessage());
        }
    }

    /**
     * Loads a stored practical record into the form. Any missing key throws, and the rest of the
     * loading stops with only a log line. Everything set before that point stays on screen.
     */
    public void set_practical() {
        try {
            JSONObject data = new JSONObject(posJson);
            eventId = data.getString("event_id");
            traineeId = data.getString("trainee_id");
            practicalAssessmentId = data.getString("practical_assessment_id");
            practicalScoreEdit.setText(data.getString("practicla_score"));
            writtenScoreEdit.setText(data.getString("written_score"));
            traineeRemarkEdit.setText(data.getString("trainee_remark"));
            totalObtainedEdit.setText(data.getString("total_score_obtained"));
            totalScoreEdit.setText(data.getString("total_score"));
            ratingEdit.setText(data.getString("rating"));

            // The radio children of gradeGroup must be in the same order as gradeOptions, and
            // those of passFailGroup in the same order as passFailOptions. The stored value is
            // lowercased and its list index picks the child. For example, "Good" gives index 2,
            // the third button. An empty or unknown value gives -1, no child, and leaves the
            // group unchecked.
            int grade = gradeOptions.indexOf(data.getString("grade").toLowerCase());
            RadioButton gradeButton = (RadioButton) gradeGroup.getChildAt(grade);
            if (gradeButton != null) {
                gradeButton.setChecked(true);
            }
            int pf = passFailOptions.indexOf(data.getString("pass_fail").toLowerCase());
            RadioButton pfbutton = (RadioButton) passFailGroup.getChildAt(pf);
            if (pfbutton != null) {
                pfbutton.setChecked(true);
            }

            // Image names come from "assessment_upload_api" when it is not empty, and otherwise
            // from "assessment_upload1". Each is a JSON array of file names, prefixed with the
            // practical base URL.
            JSONArray json = new JSONArray();
            if (!data.getString("assessment_upload_api").equals("")) {
                json = new JSONArray(data.getString("assessment_upload_api"));
            } else if (!data.getString("assessment_upload1").equals("")) {
                json = new JSONArray(data.getString("assessment_upload1"));
            }
            for (int i = 0; i < json.length(); i++) {
                assessmentImages.add(practicalUploadBaseUrl + json.getString(i));
            }
            assessmentImageList.setAdapter(new Quality_image_adepter(getActivity(), assessmentImages));

            // The written images use the same preference, the "_api" key first and then the "1"
            // key.
            json = new JSONArray();
            if (!data.getString("written_upload_api").equals("")) {
                json = new JSONArray(data.getString("written_upload_api"));
            } else if (!data.getString("written_upload1").equals("")) {
                json = new JSONArray(data.getString("written_upload1"));
            }
            for (int i = 0; i < json.length(); i++) {
                writtenImages.add(practicalUploadBaseUrl + json.getString(i));
            }
            writtenImageGrid.setAdapter(new Quality_image_adepter(getActivity(), writtenImages));
            // The tower photo uses the same preference. With neither key set, towerPhotoPath stays
            // null and the view stays hidden.
            if (!data.getString("tower_photo_api").equals("")) {
                towerPhotoPath = practicalUploadBaseUrl + data.getString("tower_photo_api");
                towerPhotoView.setVisibility(View.VISIBLE);
            } else if (!data.getString("tower_photo1").equals("")) {
                towerPhotoPath = practicalUploadBaseUrl + data.getString("tower_photo1");
                towerPhotoView.setVisibility(View.VISIBLE);
            }

            AppUtils.load_image(towerPhotoPath, towerPhotoView);
        } catch (JSONException e) {
            Log.e("Json error", " is " + e.getMessage());
        }
        assessmentImageList = (RecyclerView) view.findViewById(R.id.list);
    }

    /**
     * Opens a 12-hour picker at the current local time and writes the chosen time into the given
     * view as text.
     */
    public void showTimePickerDialog(final TextView timeView) {
        Calendar calendar = Calendar.getInstance();
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Format the time
                boolean isPM = (hourOfDay >= 12);
                int correctedHour = hourOfDay;
                // Hour 0 becomes 12 AM and hour 12 stays 12 PM, while other hours take the
                // remainder of division by 12. For example, 13:05 gives "01:05 PM" and 0:30 gives
                // "12:30 AM".
                if (hourOfDay == 12 || hourOfDay == 0) {
                    correctedHour = 12;
                } else {
                    correctedHour = hourOfDay % 12; // Convert to 12-hour format
                }
                String formattedTime = String.format("%02d:%02d %s", correctedHour, minute, isPM ? "PM" : "AM");

                timeView.setText(formattedTime);
            }
        }, hourOfDay, minute, false); // false for 12-hour format

        timePickerDialog.setTitle("Select Time");
        timePickerDialog.show();
    }


    /**
     * Used for validation failures, where focusing the view scrolls it into sight. snack_show
     * below only shows the message.
     */
    public void snack_bar_show(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
        requestFocusOn(view);
    }

    public void snack_show(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * CameraActivity saves into GridViewDemo_ImagePath. The caller must already have set imagePath
     * to the matching full path.
     */
    public void startCamera(int requestCode, String imageName) {
        Intent takePicture = new Intent(getActivity(), CameraActivity.class);
        takePicture.putExtra("name", imageName);
        takePicture.putExtra("path", GridViewDemo_ImagePath);
        // The result returns to this fragment's onActivityResult with the given request code,
        // which selects the list or view that receives imagePath.
        startActivityForResult(takePicture, requestCode);
    }
}
