/*
 * Drives one of two entry forms for a training event, picked by the "frag_id" argument: a safety
 * risk-assessment form (1) or a trainee attendance form (2). The "pos_json" argument is parsed
 * into string fields first, and the chosen layout is then bound and filled from them. For a safety
 * form or a new trainee, a checked submit packs the inputs into a string map and replaces this
 * fragment with a signature step on the back stack. An attendance edit instead posts the map
 * straight to the server and leaves the screen when the reply is a JSON object. Static counters
 * shared by every instance hold the event's trainee limit, and onResume uses a static flag to
 * clear the attendance form.
 */
package com.cymevan.karamtraining.fragments;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.Network_Services.Karam_Main_Request;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.constants.All_Array;
import com.cymevan.karamtraining.constants.MultiSpinner;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Listens for its own view clicks and for multi-select callbacks from the three MultiSpinner
 * widgets.
 */
public class Add_fragment extends Fragment implements View.OnClickListener, MultiSpinner.MultiSpinnerListener {

    /**
     * Static, so every instance shares them; they are set only when a new-entry JSON is parsed and
     * are read by the attendance submit check.
     */
    public static int total_trainee =0, submitted_count = 0;
    /**
     * Read and reset only in onResume; when it is true and the form is the attendance kind, the
     * trainee fields are cleared.
     */
    public static boolean is_submitted = false;
    /**
     * Cached root view; onCreateView builds it only while it is null, so coming back from the back
     * stack reuses the same widgets and their entered values.
     */
    View view;
    /**
     * Reused for each plain spinner in set_data, so after that method it holds only the acceptance
     * spinner's adapter.
     */
    ArrayAdapter spinnerAdapter;
    /**
     * workActivityIndex picks both the reflected risk lists and the sub work activity label;
     * formKind 1 means the safety layout and 2 the attendance layout.
     */
    int workActivityIndex, formKind;
    /**
     * Of these, only type starts as ""; the rest stay null until parseFormData sets them. An empty
     * type means new data for an event, and any other value means an existing attendance record
     * being edited.
     */
    String eventId, kotsId, trainingType, trainerName, clientName, trainingFromDate, trainingToDate,trainingAddress,
            coTrainerName, posJson, generatedBy, organisationName, parentCompany, accountName, traineeName,adharNumber,windaId,employeeId,
            designation, qualification, dateOfBirth, bloodGroup, mobileNumber,emergencyNumber,emailId,attendantId,type="";
    /**
     * Attendance inputs come first, then the safety-form inputs; only the group for the inflated
     * layout is ever bound.
     */
    EditText traineeNameField,companyNameField,parentCompanyField,accountField,adharNumberField,windaIdField,employeeIdField,
            designationField,qualificationField,mobileNumberField,emergencyNumberField,emailField,riskControlRemarksField,siteIdField,
            trainingLocationField,siteNameField,exitControlField;
    /**
     * Read-only labels for the safety form, plus the date of birth view and the submit button,
     * which is bound in both layouts.
     */
    TextView ktcIdView,trainingModuleView,trainerNameView,clientNameView,coTrainerNameView,subWorkActivityView,
            trainingDateView,submitButton,dobView;
    /**
     * Except for the blood group spinner, these are risk spinners whose position 0 counts as "not
     * chosen" in the submit check.
     */
    Spinner bloodGroupSpinner, riskEvalLikelihoodSpinner,riskEvalSeveritySpinner, riskEvalRiskLevelSpinner, riskControlLikelihoodSpinner,
            riskControlSeveritySpinner, riskControlRiskLevelSpinner, riskLevelAcceptanceSpinner;

    /**
     * Their selected item is compared with the prompt text passed to setItems, to tell whether
     * anything was picked.
     */
    MultiSpinner hazardsSpinner,effectsSpinner,additionalControlSpinner;
    /**
     * Filled by reflection from All_Array and handed to the multi spinners in set_data.
     */
    ArrayList<String> hazardList,effectList,additionalControlList;


    /**
     * Returns null when there are no arguments or when frag_id is neither 1 nor 2.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view == null) {
            if (getArguments() != null) {
                formKind = getArguments().getInt("frag_id");
                type = getArguments().getString("type", "");
                posJson = getArguments().getString("pos_json");
                workActivityIndex = getArguments().getInt("wrk_activity");
                // Parsing happens before inflation because the init methods copy the parsed fields
                // into the widgets.
                parseFormData(posJson,type);
                Log.e("wrk_activity 1", " is run"+workActivityIndex);
                if (formKind == 1){
                    view = inflater.inflate(R.layout.add_form_frag, container, false);
                    initSafetyViews(view);
                }else if (formKind == 2){
                    view = inflater.inflate(R.layout.atndnc_add_lay, container, false);
                    initAttendanceViews(view);
                }
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // formKind is checked because the attendance fields are bound only in layout 2; on the
        // safety layout those references are null.
        if (formKind == 2 && is_submitted){
            is_submitted = false;
            clearAttendanceForm();
        }
    }

    //initialize Safety views
    private void initSafetyViews(View view) {
        find_sftyid(view);
    }

    //initialize Attendance views
    private void initAttendanceViews(View view) {
        findAttendanceViews(view);
    }


    //find all the views with id's and set listener
    private void findAttendanceViews(View view) {

        // Each id must exist in atndnce_add_lay, or the field stays null and the first use throws.
        traineeNameField = (EditText) view.findViewById(R.id.tr_nam);
        companyNameField = (EditText) view.findViewById(R.id.cmpny_nam) ;
        accountField= (EditText) view.findViewById(R.id.acount_edt);
        parentCompanyField = (EditText) view.findViewById(R.id.prnt_cmpny);
        adharNumberField = (EditText) view.findViewById(R.id.adhar_no);
        windaIdField = (EditText) view.findViewById(R.id.winda_id_edt);
        employeeIdField = (EditText) view.findViewById(R.id.emp_id);
        designationField= (EditText) view.findViewById(R.id.dsigntn) ;
        qualificationField = (EditText) view.findViewById(R.id.qulfctn) ;
        bloodGroupSpinner = (Spinner) view.findViewById(R.id.bld_grp) ;

        mobileNumberField= (EditText) view.findViewById(R.id.mobl_no) ;
        emergencyNumberField = (EditText) view.findViewById(R.id.emergncy_mob) ;
        emailField= (EditText) view.findViewById(R.id.email_id);

        dobView= (TextView) view.findViewById(R.id.dobtv) ;
        submitButton = (TextView) view.findViewById(R.id.atnds_sbmit);
        set_atnds_lisner();

        // Edit mode shows the stored record. New mode pre-fills the event's client as a locked
        // organisation field, plus its parent company and account.
        if (!type.equals("")) {
            fillAttendanceForm();
        } else {
            companyNameField.setText(clientName);
            companyNameField.setEnabled(false);
            parentCompanyField.setText(parentCompany);
            accountField.setText(accountName);
        }



    }

    //request focus of view
    private void requestFocusOnView(View view){
        // Asks the parent to bring this view into focus, usually scrolling it into sight; the view
        // must already be attached to a parent.
        view.getParent().requestChildFocus(view, view);
    }

    //load three risk analyze lists
    private void loadRiskLists(int workActivityPos){
        // Start as empty lists, so a failed lookup still gives the multi spinners something to
        // show.
        hazardList = new ArrayList<>();
        effectList = new ArrayList<>();
        additionalControlList = new ArrayList<>();

        All_Array allArray = new All_Array();
        //combining hazardList, effectList and additionalControl id's
        //and also using java reflection for dynamic lists.
        try {
            // Field names are built from the index; for example, index 3 reads fields hzrd_3,
            // effect_3 and adtnl_cntrl_3, declared directly in All_Array.
            Field hzField = allArray.getClass().getDeclaredField("hzrd_" + workActivityPos);
            Field effectField = allArray.getClass().getDeclaredField("effect_" + workActivityPos);
            Field addControlField = allArray.getClass().getDeclaredField("adtnl_cntrl_" + workActivityPos);

            // The three lookups above all run before any assignment, so if one field is missing
            // all three lists stay empty. The casts are unchecked, so a field of another type
            // fails only when an element is later read as a String.
            hazardList = (ArrayList<String>) hzField.get(allArray);
            effectList = (ArrayList<String>) effectField.get(allArray);
            additionalControlList = (ArrayList<String>) addControlField.get(allArray);
        } catch (NoSuchFieldException e) {
            // Both failures are only printed, and the form carries on with whatever lists are set.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }


    }

    //parsing json of server
    private void parseFormData(String json, String attandanceType) {

        try {
            // Any missing required key throws and skips the rest of this block, leaving the later
            // fields null.
            JSONObject jsonObject = new JSONObject(json);


            // A new-entry JSON carries event details; an edit JSON carries one stored trainee
            // record.
            if (attandanceType.equals("")) {
                eventId = jsonObject.getString("event_id");
                kotsId = jsonObject.getString("kots_id_show");
                clientName = jsonObject.getString("client_name");
                trainingFromDate = jsonObject.getString("from_date");
                trainingToDate = jsonObject.getString("to_date");
                trainingType = jsonObject.getString("training_type");
                trainerName = jsonObject.getString("trainer");
                coTrainerName = jsonObject.getString("co_trainer");
                generatedBy = jsonObject.getString("generated_by");
                trainingAddress = jsonObject.getString("address");

                // parent_company and account_name are optional here and stay null when absent; in
                // the edit branch they are required.
                if(jsonObject.has("parent_company")){
                    parentCompany = jsonObject.getString("parent_company");
                }

                if(jsonObject.has("account_name")){
                    accountName = jsonObject.getString("account_name");
                }


                // Both counts arrive as strings; for example, "12" and "20" give 12 trainees
                // submitted against a limit of 20.
                submitted_count = Integer.parseInt(jsonObject.getString("view_count"));
                total_trainee = Integer.parseInt(jsonObject.getString("no_of_trainee"));


            } else {
                attendantId=jsonObject.getString("attendant_id");
                eventId=jsonObject.getString("event_id");
                traineeName=jsonObject.getString("trainee_name");
                organisationName=jsonObject.getString("organisation");
                parentCompany=jsonObject.getString("parent_company");
                accountName=jsonObject.getString("account");
                adharNumber=jsonObject.getString("adharno");
                employeeId=jsonObject.getString("employee_id");
                designation=jsonObject.getString("designation");
                qualification=jsonObject.getString("qualification");
                dateOfBirth=jsonObject.getString("dob");
                bloodGroup=jsonObject.getString("blood_group");

                // winda_id is the only optional key for an edit, so without it the field shows
                // empty.
                if(jsonObject.has("winda_id")) {
                    windaId = jsonObject.getString("winda_id");
                }
                mobileNumber = jsonObject.getString("mobile_number");
                emergencyNumber=jsonObject.getString("emergency_number");
                emailId=jsonObject.getString("email_id");

            }

        } catch (JSONException e) {
            // On a parse error the form still inflates, showing whatever was set before the
            // failing key.
            e.printStackTrace();
            Log.e("JSONException", " is " + e.getMessage());
        }


    }



    //find all the views with id's in safety form
    public void find_sftyid(View view){

        // Each id must exist in add_form_frag.
        subWorkActivityView = (TextView) view.findViewById(R.id.s_wrk_actvty);
        hazardsSpinner = (MultiSpinner) view.findViewById(R.id.hzrd_spnr);
        effectsSpinner = (MultiSpinner) view.findViewById(R.id.effect_spnr);
        exitControlField = (EditText) view.findViewById(R.id.exit_cntrl_edt);

        riskEvalLikelihoodSpinner= (Spinner) view.findViewById(R.id.rsk_evl_l) ;
        riskEvalSeveritySpinner= (Spinner) view.findViewById(R.id.rsk_evl_s) ;
        riskEvalRiskLevelSpinner = (Spinner) view.findViewById(R.id.rsk_evl_rl) ;

        riskControlLikelihoodSpinner = (Spinner) view.findViewById(R.id.rsk_cntrl_l) ;
        riskControlSeveritySpinner = (Spinner) view.findViewById(R.id.rsk_cntrl_s) ;
        riskControlRiskLevelSpinner = (Spinner) view.findViewById(R.id.rsk_cntrl_rl) ;

        additionalControlSpinner = (MultiSpinner) view.findViewById(R.id.adtnl_cntrl) ;
        riskLevelAcceptanceSpinner = (Spinner) view.findViewById(R.id.rsk_lvl_acpt) ;

        trainingDateView= (TextView) view.findViewById(R.id.trning_date) ;
        siteIdField = (EditText) view.findViewById(R.id.site_id) ;
        siteNameField = (EditText) view.findViewById(R.id.site_nam) ;

        submitButton = (TextView) view.findViewById(R.id.sbmit_btn);

        ktcIdView = (TextView) view.findViewById(R.id.ktc_id) ;
        trainingModuleView = (TextView) view.findViewById(R.id.tr_mdl) ;
        trainerNameView = (TextView) view.findViewById(R.id.trnr_nam) ;
        clientNameView = (TextView) view.findViewById(R.id.clnt_nam) ;
        trainingLocationField = (EditText) view.findViewById(R.id.trning_loc) ;
        coTrainerNameView = (TextView) view.findViewById(R.id.ctrnr_nam) ;

        riskControlRemarksField= (EditText) view.findViewById(R.id.rsk_cntrl_rem);

        //get three lists of risk analysis....
        loadRiskLists(workActivityIndex);

        // Listeners are set before set_data assigns the adapters. set_data needs the risk lists
        // already loaded, since it passes them to the multi spinners.
        set_lisner();
        set_data();
    }

    //validate request fields
    private boolean requireField(EditText editText){
        // Returns true when the field is missing, the reverse of a usual check. Blank or
        // whitespace-only text counts as missing, and the field gets a message, an error mark and
        // focus.
        if (editText.getText().toString().trim().length() > 0) return false;
        else{
            snack_bar_show(editText, "PLEASE FILL THE REQUIRED FIELD.");
            editText.setError("This Field is Mandatory");
            return true;
        }
    }

    //validate request fields
    private boolean requireText(String text, View view){
        // Unlike requireField, there is no trim, so a text of spaces passes.
        if (text == null || text.length() <= 0){
            snack_bar_show(view, "PLEASE FILL THE REQUIRED FIELD.");
            return true;
        }else return false;
    }


    @Override
    public void onClick(View v) {
        // The attendance layout registers the date of birth view and its submit button; the safety
        // layout registers its submit button and the site id field.
        switch (v.getId()){

            case R.id.dobtv:
                show_Date_piker(dobView);
                break;

            case R.id.atnds_sbmit:
                // Checked for a new trainee only (type ""), before any field, so a full event blocks
                // even a fully filled form; an edit adds no trainee and is not checked.
                // total_trainee of 0 means no limit. Example: no_of_trainee "20" and view_count
                // "20" give 20 >= 20, so the trainee is refused.
                if (type.equals("") && total_trainee != 0 && submitted_count >=total_trainee){
                    // The limit check uses the shared static counts from the last parsed event.
                    snack_show(view, "You can not add more trainee because trainee limit exceeds.");
                    break;
                }else if (!requireField(traineeNameField) && !requireField(companyNameField)
                        && !requireField(parentCompanyField) && !requireField(accountField)
                        && !requireField(adharNumberField) && !requireField(employeeIdField)
                        && !requireField(qualificationField)&& !requireField(mobileNumberField)
                        && !requireField(emergencyNumberField) && !requireField(emailField)
                        && !requireText(dobView.getText().toString(), dobView)){
                    // Position 0 of the blood group spinner is treated as the unchosen state.
                    if (bloodGroupSpinner.getSelectedItemPosition() > 0){
                        submitAttendanceForm();
                    } else snack_show(view, "Please select blood group.");
                }else snack_show(view, "PLEASE FILL THE REQUIRED FIELD.");
                break;


            // The && chain stops at the first failed check, so only the first empty text field
            // gets an error mark.
            case R.id.sbmit_btn:

                // The two text fields are checked first, then the three multi spinners against
                // their prompts, then all seven plain spinners for a position above 0.
                if (!requireField(riskControlRemarksField) && !requireField(exitControlField)
                        && !additionalControlSpinner.getSelectedItem().equals("Please select Additional control measures")
                        && !hazardsSpinner.getSelectedItem().equals("Please select hazards")
                        && !effectsSpinner.getSelectedItem().equals("Please select Effect")
                        && riskEvalLikelihoodSpinner.getSelectedItemPosition()>0
                        && riskEvalSeveritySpinner.getSelectedItemPosition()>0
                        && riskEvalRiskLevelSpinner.getSelectedItemPosition()>0
                        && riskControlLikelihoodSpinner.getSelectedItemPosition()>0
                        && riskControlSeveritySpinner.getSelectedItemPosition()>0
                        && riskControlRiskLevelSpinner.getSelectedItemPosition()>0
                        && riskLevelAcceptanceSpinner.getSelectedItemPosition()>0){

                    Log.e("submit btn s", " click is run");
                    submitSafetyForm();

                }else snack_show(trainingDateView, "PLEASE FILL THE REQUIRED FIELD.");
                break;


        }
    }

    //send safety form to next step for signature
    private void submitSafetyForm() {

        //fill all the data to send to the next step and store in hashMap
        String hazardItems = hazardsSpinner.getSelectedItem().toString().replaceAll("\n","");
        // Newlines are removed and then the last character is dropped; for example, a 10-character
        // text keeps characters 0 to 8.
        hazardItems = hazardItems.substring(0,hazardItems.length()-1);

        String effectItems = effectsSpinner.getSelectedItem().toString().replaceAll("\n","");
        effectItems = effectItems.substring(0,effectItems.length()-1);

        String additionalControlItems = additionalControlSpinner.getSelectedItem().toString().replaceAll("\n","");
        additionalControlItems = additionalControlItems.substring(0,additionalControlItems.length()-1);

        // Event values come from the parsed JSON and site values from the form. training_date gets
        // only the event's from-date.
        HashMap<String, String> stringHashMap = new HashMap<>();
        stringHashMap.put("event_id", eventId);
        stringHashMap.put("kots_id", kotsId);
        stringHashMap.put("trainee_module", trainingType);
        stringHashMap.put("trainee_name", trainerName);
        stringHashMap.put("client_name", clientName);
        stringHashMap.put("training_date", trainingFromDate);
        stringHashMap.put("training_location", trainingLocationField.getText().toString());
        stringHashMap.put("co_training_name", coTrainerName);
        stringHashMap.put("sub_work_activity", subWorkActivityView.getText().toString());
        stringHashMap.put("hazards", hazardItems);
        stringHashMap.put("effect", effectItems);
        stringHashMap.put("rsk_evaluation_exit_control", exitControlField.getText().toString());
        stringHashMap.put("risk_evaluation_l", riskEvalLikelihoodSpinner.getSelectedItem().toString());
        stringHashMap.put("risk_evaluation_s", riskEvalSeveritySpinner.getSelectedItem().toString());
        stringHashMap.put("risk_evaluation_rl", riskEvalRiskLevelSpinner.getSelectedItem().toString());
        stringHashMap.put("risk_control_additional", additionalControlItems);
        stringHashMap.put("risk_control_l", riskControlLikelihoodSpinner.getSelectedItem().toString());
        stringHashMap.put("risk_control_s", riskControlSeveritySpinner.getSelectedItem().toString());
        stringHashMap.put("risk_control_rl", riskControlRiskLevelSpinner.getSelectedItem().toString());
        stringHashMap.put("risk_control_level", riskLevelAcceptanceSpinner.getSelectedItem().toString());
        stringHashMap.put("risk_control_remarks", riskControlRemarksField.getText().toString());
        stringHashMap.put("site_id", siteIdField.getText().toString());
        stringHashMap.put("site_name", siteNameField.getText().toString());

        //send string to next step for signature
        Signature_fragment signature_fragment = new Signature_fragment();
        // The tag "safety" tells the signature step which kind of map it receives.
        openSignatureStep(stringHashMap,"safety",signature_fragment);
    }

    //send attendance form to next step for signature
    private void submitAttendanceForm(){
        // winda_id and designation are sent even when empty, since the submit check does not test
        // them.
        HashMap<String, String> hashMap = new HashMap<String ,String>();
        hashMap.put("event_id",eventId);
        hashMap.put("trainee_name",traineeNameField.getText().toString());
        hashMap.put("organisation",companyNameField.getText().toString());
        hashMap.put("parent_company",parentCompanyField.getText().toString());
        hashMap.put("account",accountField.getText().toString());
        hashMap.put("adharno",adharNumberField.getText().toString());
        hashMap.put("winda_id",windaIdField.getText().toString());
        hashMap.put("employee_id",employeeIdField.getText().toString());
        hashMap.put("designation",designationField.getText().toString());
        hashMap.put("qualification",qualificationField.getText().toString());
        hashMap.put("dob",dobView.getText().toString());
        hashMap.put("blood_group",bloodGroupSpinner.getSelectedItem().toString());
        hashMap.put("mobile_number",mobileNumberField.getText().toString());
        hashMap.put("emergency_number",emergencyNumberField.getText().toString());
        hashMap.put("email_id",emailField.getText().toString());


        // An edit skips the signature step and posts directly; a new trainee goes to the signature
        // step tagged "atndnce".
        if(!type.equals("")){
            update_data(hashMap);
        }else {
            Signature_fragment signature_fragment = new Signature_fragment();
            openSignatureStep(hashMap, "atndnce", signature_fragment);
        }


    }



    //initialize adapters and data of views
    public void set_data() {

        Log.e("training_loc", " is blank  " +trainingAddress );

        // Labels are filled from the parsed event; a JSON that failed to parse leaves them showing
        // null values as set by setText.
        ktcIdView.setText(kotsId);
        trainingModuleView.setText(trainingType);
        trainerNameView.setText(trainerName);
        clientNameView.setText(clientName);

        trainingLocationField.setText(trainingAddress);

        coTrainerNameView.setText(coTrainerName);
        trainingDateView.setText(trainingFromDate);
        // Index must be within s_work_array, or get throws.
        subWorkActivityView.setText(All_Array.s_work_array.get(workActivityIndex));

        //set String  list to multispinner adapter of hazardsSpinner ,effectsSpinner, additionalControlSpinner
        hazardsSpinner.setItems(hazardList, "Please select hazards", this);
        // The prompt strings passed here are the same literals the submit check compares against,
        // so changing one requires changing the other.
        effectsSpinner.setItems(effectList, "Please select Effect", this);

        // Each plain spinner gets its own adapter over its own All_Array list, all using the same
        // row layouts.
        spinnerAdapter = new ArrayAdapter(getActivity(), R.layout.spiner_tv, R.id.spnr_text, All_Array.rsk_Larry);
        spinnerAdapter.setDropDownViewResource(R.layout.spiner_item);
        riskEvalLikelihoodSpinner.setAdapter(spinnerAdapter);

        spinnerAdapter = new ArrayAdapter(getActivity(), R.layout.spiner_tv, R.id.spnr_text, All_Array.rsk_Sarry);
        spinnerAdapter.setDropDownViewResource(R.layout.spiner_item);
        riskEvalSeveritySpinner.setAdapter(spinnerAdapter);

        spinnerAdapter = new ArrayAdapter(getActivity(), R.layout.spiner_tv, R.id.spnr_text, All_Array.rsk_rlarry);
        spinnerAdapter.setDropDownViewResource(R.layout.spiner_item);
        riskEvalRiskLevelSpinner.setAdapter(spinnerAdapter);

        spinnerAdapter = new ArrayAdapter(getActivity(), R.layout.spiner_tv, R.id.spnr_text, All_Array.rsk_c_Larry);
        spinnerAdapter.setDropDownViewResource(R.layout.spiner_item);
        riskControlLikelihoodSpinner.setAdapter(spinnerAdapter);

        spinnerAdapter = new ArrayAdapter(getActivity(), R.layout.spiner_tv, R.id.spnr_text, All_Array.rsk_c_Sarry);
        spinnerAdapter.setDropDownViewResource(R.layout.spiner_item);
        riskControlSeveritySpinner.setAdapter(spinnerAdapter);

        spinnerAdapter = new ArrayAdapter(getActivity(), R.layout.spiner_tv, R.id.spnr_text, All_Array.rsk_c_rlarry);
        spinnerAdapter.setDropDownViewResource(R.layout.spiner_item);
        riskControlRiskLevelSpinner.setAdapter(spinnerAdapter);

        //set String  list to multispinner adapter of hazardsSpinner,effectsSpinner,additionalControlSpinner
        additionalControlSpinner.setItems(additionalControlList, "Please select Additional control measures", this);

        // The acceptance spinner is not linked to any listener; the user picks it directly.
        spinnerAdapter = new ArrayAdapter(getActivity(), R.layout.spiner_tv, R.id.spnr_text, All_Array.rsk_lvl_aray);
        spinnerAdapter.setDropDownViewResource(R.layout.spiner_item);
        riskLevelAcceptanceSpinner.setAdapter(spinnerAdapter);

        // This only notifies the last adapter, the acceptance one.
        spinnerAdapter.notifyDataSetChanged();

    }


    //set listener to layout safety Views
    public void set_lisner() {

        // Registers this fragment as click listener, but onClick has no case for the site id
        // field.
        siteIdField.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Each likelihood and severity pair shares the same rule: once both are past position 0,
        // the risk level spinner selects the entry whose text equals their product.
        riskEvalLikelihoodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Both listeners of a pair run this, so the level updates whichever of the two is
                // chosen last.
                if (position > 0 && riskEvalSeveritySpinner.getSelectedItemPosition()>0){
                    int riskEvalLValue = Integer.parseInt(riskEvalLikelihoodSpinner.getSelectedItem().toString());
                    int riskEvalSValue = Integer.parseInt(riskEvalSeveritySpinner.getSelectedItem().toString());
                    ArrayAdapter adapter = (ArrayAdapter) riskEvalRiskLevelSpinner.getAdapter();
                    // The entries are parsed as integers, so every entry after position 0 must be
                    // numeric. For example, L "3" and S "4" look up the entry "12".
                    int pos = adapter.getPosition(""+ (riskEvalLValue * riskEvalSValue));
                    riskEvalRiskLevelSpinner.setSelection(pos);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Mirror of the likelihood listener above, set on the severity spinner.
        riskEvalSeveritySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0 && riskEvalLikelihoodSpinner.getSelectedItemPosition()>0){
                    int riskEvalLValue = Integer.parseInt(riskEvalLikelihoodSpinner.getSelectedItem().toString());
                    int riskEvalSValue = Integer.parseInt(riskEvalSeveritySpinner.getSelectedItem().toString());
                    ArrayAdapter adapter = (ArrayAdapter) riskEvalRiskLevelSpinner.getAdapter();
                    int pos = adapter.getPosition(""+ (riskEvalLValue * riskEvalSValue));
                    riskEvalRiskLevelSpinner.setSelection(pos);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Same rule for the risk-after-control pair, which drives riskControlRiskLevelSpinner.
        riskControlLikelihoodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (position > 0 && riskControlSeveritySpinner.getSelectedItemPosition()>0){
                    int riskControlLValue = Integer.parseInt(riskControlLikelihoodSpinner.getSelectedItem().toString());
                    int riskControlSvalue = Integer.parseInt(riskControlSeveritySpinner.getSelectedItem().toString());
                    ArrayAdapter adapter = (ArrayAdapter) riskControlRiskLevelSpinner.getAdapter();
                    int pos = adapter.getPosition(""+ (riskControlLValue * riskControlSvalue));
                    riskControlRiskLevelSpinner.setSelection(pos);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        riskControlSeveritySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0 && riskControlLikelihoodSpinner.getSelectedItemPosition()>0){
                    int riskControlLValue = Integer.parseInt(riskControlLikelihoodSpinner.getSelectedItem().toString());
                    int riskControlSvalue = Integer.parseInt(riskControlSeveritySpinner.getSelectedItem().toString());
                    ArrayAdapter adapter = (ArrayAdapter) riskControlRiskLevelSpinner.getAdapter();
                    int pos = adapter.getPosition(""+ (riskControlLValue * riskControlSvalue));
                    riskControlRiskLevelSpinner.setSelection(pos);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    //set listener to layout attendance views
    public void set_atnds_lisner(){
        // The same submitButton field is used by both layouts, but here it holds the attendance
        // button.
        dobView.setOnClickListener(this);
        submitButton.setOnClickListener(this);

    }

    /**
     * Opens a date picker for a date of birth and writes the picked date back in dd-MM-yyyy form.
     */
    public void show_Date_piker(final TextView tv_date) {
        Log.e("date picker ", " is run ");
        // final_cal starts at today and is the dialog's start date; cal becomes the latest date
        // allowed.
        final Calendar final_cal = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();

        // Latest selectable date is 18 years before today; for example, on a day in 2024 the
        // latest year is 2006.
        cal.add(Calendar.YEAR, -18);

        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

        // Existing text seeds the dialog; unparsable text is only printed and the start date stays
        // today.
        if (!tv_date.getText().toString().equals("")){
            try {
                final_cal.setTime(sdf.parse(tv_date.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Calendar months are zero-based, which is what DatePickerDialog expects; "05-03-1990"
        // gives year 1990, month 2, day 5.
        int year = final_cal.get(Calendar.YEAR);
        int month = final_cal.get(Calendar.MONTH);
        int day = final_cal.get(Calendar.DAY_OF_MONTH);


        // The listener writes into final_cal, which keeps the current time of day; only the date
        // part is formatted.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                final_cal.set(year, monthOfYear, dayOfMonth);
                String date = sdf.format(final_cal.getTime());
                tv_date.setText(date);

            }
        }, year, month, day);

        // Caps the picker at the date 18 years before today.
        datePickerDialog.getDatePicker().setMaxDate(cal.getTimeInMillis());
        datePickerDialog.show();
    }



    @Override
    public void onItemsSelected(boolean[] selected) {

    }

    /**
     * Used by the field checks: shows the message and also moves focus to the failing view.
     */
    public void snack_bar_show(View view,String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
        requestFocusOnView(view);
    }

    /**
     * Shows the message with no focus change.
     */
    public void snack_show(View view,String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Sends an edited attendance record to the server; on an object reply it shows its message and
     * leaves the form.
     */
    public void update_data(final HashMap<String, String> hashMap) {
        // The id parsed from the edit JSON tells the server which record to update.
        hashMap.put("attendant_id", attendantId);


        final Karam_Main_Request main_request = new Karam_Main_Request(getActivity());

        Log.e("dat post ", " " + hashMap);

        String sign_upurl = "https://www.training-portal.example/kots/api/add_attandance_sheet_post";
        // The callbacks may arrive after the fragment has left, hence the isAdded checks below.
        main_request.make_post_request(sign_upurl, hashMap, new Karam_Main_Request.ResponseListener() {
            @Override
            public void onError(String message) {
                Log.e("error",""+message);
                // The form stays open, so the user can send it again.
                if (isAdded()) {
                    snack_show(view, "Please Check Your Internet Connection.");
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
                    // nextValue only peeks at the reply's shape; the reply is then parsed again as
                    // the matching type.
                    Object json = new JSONTokener(response).nextValue();

                    // Only an object reply shows its message and leaves the screen. An array reply
                    // is only logged, onError tells the user, and the form stays open.
                    if (json instanceof JSONObject) {
                        // A reply without a "message" key throws here, before the back press, so
                        // the form stays open.
                        JSONObject jsonObject = new JSONObject(response);
                        String message = jsonObject.getString("message");
                        // Shown on the activity's content view, because the back press below
                        // removes this fragment's view.
                        snack_show(getActivity().findViewById(android.R.id.content), message);
                        getActivity().onBackPressed();
                        Log.e("response1", " is data  " + jsonObject);

                    } else if (json instanceof JSONArray) {
                        // An array reply is parsed only for the log.
                        JSONArray jsonArray = new JSONArray(response);
                        Log.e("response 12", " is data  " + jsonArray);
                    }


                } catch (JSONException e) {
                    // Malformed replies are only printed and the user sees nothing.
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Clears only the per-trainee fields. Organisation, parent company and account are kept, so
     * the next trainee of the same event starts with them.
     */
    private void clearAttendanceForm() {
        traineeNameField.getText().clear();
        adharNumberField.getText().clear();
        windaIdField.getText().clear();
        employeeIdField.getText().clear();
        designationField.getText().clear();
        qualificationField.getText().clear();
        mobileNumberField.getText().clear();
        emergencyNumberField.getText().clear();
        emailField.getText().clear();
        // An empty date makes requireText fail, so a date must be picked again.
        dobView.setText("");
        bloodGroupSpinner.setSelection(0);
    }

    //fill attendance form to update....
    private void fillAttendanceForm() {
        // Blood group index comes from this resource list, so the spinner must list the same
        // entries in the same order.
        List<String> list =   new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.blood_arr)));
        traineeNameField.setText(traineeName);
        companyNameField.setText(organisationName);
        accountField.setText(accountName);
        parentCompanyField.setText(parentCompany);
        adharNumberField.setText(adharNumber);
        windaIdField.setText(windaId);
        employeeIdField.setText(employeeId);
        designationField.setText(designation);
        qualificationField.setText(qualification);
        // indexOf gives -1 when the stored value is not in blood_arr.
        bloodGroupSpinner.setSelection(list.indexOf(bloodGroup));
        mobileNumberField.setText(mobileNumber);
        emergencyNumberField.setText(emergencyNumber);
        emailField.setText(emailId);
        dobView.setText(dateOfBirth);
        // Marks edit mode on the button; the edit branch itself depends on type, not on this text.
        submitButton.setText("Update");
    }

    //open signature fragment
    private void openSignatureStep(HashMap<String, String> hashMap, String attendanceType,Fragment fragment){
        // The signature fragment reads the map under "data" and its kind under "type".
        Bundle bundle = new Bundle();
        bundle.putSerializable("data",hashMap);
        bundle.putString("type",attendanceType);
        fragment.setArguments(bundle);
        // Replace plus back stack lets Back return to this fragment, whose cached view still holds
        // the entries. commitAllowingStateLoss lets the commit run even after state is saved, in
        // which case the transaction can be lost on restore.
        getFragmentManager().beginTransaction()
                .replace(MainActivity.fragContainer, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }


}
