/*
 * Shows one training event's records as a read-only table, either safety check entries or
 * attendance, inside a horizontally scrollable layout. The fragment's arguments supply a numeric
 * mode and a JSON string describing the event. The event's fields are copied into string fields,
 * and the mode picks a GET URL that carries the event id. When the reply is a JSON array, it is
 * stored, and the same mode picks a builder that appends rows to the single TableLayout: first a
 * block of event details, then a block of rows for each array element.
 */
package com.cymevan.karamtraining.fragments;

import app.dialog.AnimationMode;
import app.dialog.DotsLoadingDialog;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cymevan.karamtraining.Network_Services.Karam_Main_Request;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.constants.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class View_fragment extends Fragment {
    /**
     * Mode from the arguments: 1 selects the safety check URL and builder, 2 selects attendance,
     * and any other value requests and draws nothing.
     */
    int fragId;
    TableLayout mainTable;
    HorizontalScrollView scrollView;
    /**
     * Set only when the reply parses as a JSON array. Both builders read it, so it stays null if
     * the reply was an object or failed to parse.
     */
    JSONArray dataArray;
    String posJson;
    DotsLoadingDialog loadingDialog;
    TableLayout.LayoutParams tableParams;
    /**
     * Filled by parseEventJson from the argument JSON and read by both builders for their event
     * detail rows.
     */
    String address,eventId,coTrainerName,trainerName,fromDate,toDate,clientName,kotsId,trainingType,generatedBy;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.view_fragment, container, false);
        // read the fragment arguments and build the loading dialog

        if(getArguments()!=null)
        {
            // Bundle.getInt returns 0 for a missing key, which matches neither mode, so in that
            // case no request is made.
            fragId=getArguments().getInt("frag_id");
            posJson =getArguments().getString("pos_json");
            // This must run before set_frag, because the request URL is built from eventId.
            parseEventJson(posJson);
            Log.e("event_id 1", " is run"+posJson);

        }
        loadingDialog = new DotsLoadingDialog.DotsDialogBuilder(getActivity())
                .setDirection(AnimationMode.DIRECTION_FORWARD)
                .setHighlightColor(Color.WHITE)
                .setLabel("Loading...")
                .setLabelSize(15)
                .setLabelPadding(5)
                .setActiveDotCount(2)
                .setWidthRatio(0.2f)
                .setShadowColor(Color.DKGRAY)
                .build();

        // Full-width rows with a 15 pixel top margin; setMargins takes pixels, not dp.
        tableParams= new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        tableParams.setMargins(0,15,0,0);
        // Views are bound before the request starts, because the response callback writes straight
        // into mainTable.
        bindViews(rootView);
        set_frag(fragId);
        return rootView;
    }
    /**
     * Each getString throws on a missing key, so the catch stops at the first absent field. Fields
     * read before it keep their values, and the later ones stay null, which the builders' "" +
     * concatenation shows as the text "null".
     */
    private void parseEventJson(String posJson) {
        try {
            JSONObject  jsonObject = new JSONObject(posJson);
            eventId=jsonObject.getString("event_id");
            kotsId=jsonObject.getString("kots_id_show");
            clientName=jsonObject.getString("client_name");
            fromDate=jsonObject.getString("from_date");
            toDate=jsonObject.getString("to_date");
            trainingType=jsonObject.getString("training_type");
            trainerName=jsonObject.getString("trainer");
            coTrainerName=jsonObject.getString("co_trainer");
            generatedBy=jsonObject.getString("generated_by");
            address=jsonObject.getString("address");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void fetchData(String url)
    {
     // The reply is handled in onResponse or onError; only onResponse goes on to build rows.
     new Karam_Main_Request(getActivity()).make_get_request(url, new Karam_Main_Request.ResponseListener() {
         @Override
         public void onError(String error) {
             // The table gets no rows at all; the user is told why.
             Log.e("error",""+error);
             if (isAdded()) {
                 AppUtils.snack_bar_show(getActivity(), "Please Check Your Internet Connection.");
             }
         }
         @Override
         public void onResponse(String response) {
             // The screen may have been closed before the reply came: there is no table to fill.
             if (!isAdded()) {
                 return;
             }
             try {
                 // nextValue reads just the first JSON value, which is enough to tell an object
                 // from an array before the reply is parsed fully.
                 Object json = new JSONTokener(response).nextValue();
                 if (json instanceof JSONObject) {
                     // An object reply is only logged; dataArray keeps its earlier value, which is
                     // null on the first load.
                     JSONObject  jsonObject = new JSONObject(response);
                     Log.e("response1"," is data  "+jsonObject);

                 } else if (json instanceof JSONArray) {
                     dataArray = new JSONArray(response);
                     Log.e("view_array 12"," is data  "+dataArray);
                 }
             } catch (JSONException e) {
                 e.printStackTrace();
             }
             // This runs even after a parse error, so the event detail block still appears when
             // there are no entries.
             set_data();

         }
     });
    }

    private void bindViews(View rootView) {
        scrollView = (HorizontalScrollView)rootView.findViewById(R.id.horizontalView);
        mainTable = (TableLayout) rootView.findViewById(R.id.main_tbl);
    }

    /**
     * Uses the same mode numbers as set_frag, so the builder always matches the URL that was
     * fetched.
     */
    private void set_data() {
        switch (fragId)
        {
            case 1:
                set_sfty_chk();
                break;
            case 2:
                set_atndnc_dta();
                break;

        }
    }

    /**
     * eventId is appended to the query string as it is, with no encoding.
     */
    private void set_frag(int fragId) {
        String url;
        switch (fragId)
        {
            case 1:
                url = "https://www.training.example/kots/view_safety_check_api.php?event_id="+eventId;
                fetchData(url);
                break;
            case 2:
                url = "https://www.training.example/kots/view_attendance_api.php?event_id="+eventId;
                fetchData(url);
                break;
        }
    }

    /**
     * Builds the attendance layout: a title row, seven label/value detail rows, two text rows
     * taken from string resources, and then, for each trainee object, a header row, twelve
     * label/value pairs and a row of three day cells.
     */
    public  void set_atndnc_dta()
    {
        // Width 0 with weight 1 makes each cell take an equal share of its row, so the two cells
        // split it in half. The height is fixed to the margin_25dp dimension.
        TableRow.LayoutParams params = new TableRow.LayoutParams(0,getResources().getDimensionPixelSize(R.dimen.margin_25dp),1f);
        // Same equal-share width, but the height wraps so multi-line resource text can grow.
        TableRow.LayoutParams params2 = new TableRow.LayoutParams(0,TableRow.LayoutParams.WRAP_CONTENT,1f);
        // Labels and values are parallel lists with seven entries each; the loop below pairs them
        // by index.
        ArrayList<String> bkngList = new ArrayList<>(Arrays.asList("KOTS ID","Training Module","Trainer’s Name","Co-Trainer Name","Zone/ City","Client Name","Training Date:"));
        // The date cell joins both dates, for example "01-02 To 03-02". If either field is
        // missing, the word "null" appears in its place.
        ArrayList<String>eList = new ArrayList<>(Arrays.asList(kotsId,trainingType,trainerName,coTrainerName,address,clientName,fromDate+" To "+toDate));
        TableLayout.LayoutParams tableParams1= new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        tableParams1.setMargins(0,15,0,0);
        TableRow rw_title = new TableRow(getActivity());
        TextView detailTitle = new TextView(getActivity());
        // Width is the screen width minus 20 pixels, so single-cell rows fill the screen and wrap
        // their text instead of widening the table.
        detailTitle.setWidth(AppUtils.getDisplaySize(getActivity()).widthPixels - 20);
        detailTitle.setSingleLine(false);
        detailTitle.setBackgroundResource(R.drawable.table_dvider);
        detailTitle.setText("Training Detail");
        detailTitle.setTextColor(Color.parseColor("#ffffff"));
        detailTitle.setPadding(30, 10, 30, 10);
        rw_title.addView(detailTitle);
        rw_title.setLayoutParams(tableParams1);
        mainTable.addView(rw_title);
        for ( int j = 0; j<eList.size();j++)
        {
            TableRow booking_row = new TableRow(getActivity());
            TextView txtTitle1 = new TextView(getActivity());
            TextView txtvalue1 = new TextView(getActivity());
            txtTitle1.setBackgroundResource(R.drawable.table_divider1);
            txtTitle1.setPadding(30, 10, 30, 10);
            txtTitle1.setTextColor(Color.parseColor("#ffffff"));
            txtTitle1.setText("" + bkngList.get(j));
            txtvalue1.setBackgroundResource(R.drawable.table_divider1);
            txtvalue1.setPadding(30, 10, 30, 10);
            txtvalue1.setTextColor(Color.parseColor("#ffffff"));
            txtvalue1.setText("" + eList.get(j));
            booking_row.addView(txtTitle1, params);
            booking_row.addView(txtvalue1, params);
            mainTable.addView(booking_row);
        }
        TableRow rw_title2 = new TableRow(getActivity());
        TableRow rw_title3 = new TableRow(getActivity());
        TextView txtTitle3 = new TextView(getActivity());
        TextView txtTitle4 = new TextView(getActivity());
        txtTitle3.setPadding(30,10,30,10);
        txtTitle3.setSingleLine(false);

        txtTitle3.setTextColor(Color.parseColor("#ffffff"));
        txtTitle3.setText(""+getString(R.string.eng_text));
        txtTitle4.setPadding(30,10,30,10);
        txtTitle4.setSingleLine(false);
        txtTitle4.setTextColor(Color.parseColor("#ffffff"));
        txtTitle4.setText(""+getString(R.string.hindi_text));
        rw_title2.addView(txtTitle3, params2);

        rw_title3.addView(txtTitle4, params2);
        mainTable.addView(rw_title2);
        mainTable.addView(rw_title3);
///trainee_set
        ArrayList<String> fileds = new ArrayList<>(Arrays.asList("ktc_trainee_id","trainee","organisation","employee_id","designation","qualification","dob","blood_group","adharno","mobile_number","emergency_number","email_id"));
        // The first twelve titles line up with the field keys by index. The last three are used
        // only for the day cells.
        ArrayList<String>fTitles = new ArrayList<>(Arrays.asList("KTC Trainee ID","Name of Trainee","Organisation (Parent Company)","Employee ID","Designation","Qualification","DOB","Blood Group","Aadhaar Card No.","Mobile Number","Emergency Contact Number","Email id","Day 1","Day 2","Day 3"));
        try {
            // the response may not have been an array
            for (int i = 0; dataArray != null && i< dataArray.length(); i++)
            {
                JSONObject jo = dataArray.getJSONObject(i);
                TableRow  timeRow = new TableRow(getActivity());
                TextView txtTitle = new TextView(getActivity());
                txtTitle.setWidth(AppUtils.getDisplaySize(getActivity()).widthPixels - 20);
                txtTitle.setSingleLine(false);
                txtTitle.setBackgroundResource(R.drawable.table_dvider);
                // Sr. No counts from 1. A missing "date" key throws and ends the whole loop, but
                // rows already added stay in the table.
                txtTitle.setText("Sr. No : "+(i+1)+", Time : "+jo.getString("date"));
                txtTitle.setTextColor(Color.parseColor("#ffffff"));
                txtTitle.setPadding(30, 10, 30, 10);
                timeRow.addView(txtTitle);
                timeRow.setLayoutParams(tableParams1);
                mainTable.addView(timeRow);
                // Declared outside the loop so its final value, 12, is still available when the
                // day titles are chosen below.
                int j ;
                for ( j = 0; j<fileds.size();j++)
                {
                    TableRow rw_title1 = new TableRow(getActivity());
                    TextView txtTitle1 = new TextView(getActivity());
                    txtTitle1.setWidth(AppUtils.getDisplaySize(getActivity()).widthPixels - 20);
                    txtTitle1.setSingleLine(false);
                    txtTitle1.setBackgroundResource(R.drawable.table_divider2);
                    txtTitle1.setText("" +fTitles.get(j));
                    txtTitle1.setTextColor(Color.parseColor("#FFD004"));
                    txtTitle1.setPadding(30, 10, 30, 10);

                    TableRow booking_row1 = new TableRow(getActivity());
                    TextView booking_value1 = new TextView(getActivity());
                    booking_value1.setBackgroundResource(R.drawable.table_divider1);
                    booking_value1.setWidth(AppUtils.getDisplaySize(getActivity()).widthPixels - 20);
                    booking_value1.setSingleLine(false);
                    booking_value1.setTextColor(Color.parseColor("#ffffff"));
                    // Each key is read with getString, so one missing key in any trainee object
                    // stops every later trainee from being drawn.
                    booking_value1.setText("" + jo.getString(fileds.get(j)));
                    booking_value1.setPadding(30, 10, 30, 10);
                    rw_title1.addView(txtTitle1);

                    rw_title1.setLayoutParams(tableParams1);
                    booking_row1.addView(booking_value1);
                    mainTable.addView(rw_title1);
                    mainTable.addView(booking_row1);

                }
                //////////days
                TableRow  day_row_title = new TableRow(getActivity());
                TableRow day_row_value = new TableRow(getActivity());
                // k runs 1 to 3, which gives three day cells that share the row equally.
                for(int k=1;k<4;k++)
                {

                    TextView day_title = new TextView(getActivity());
                    TextView day_value = new TextView(getActivity());
                    day_title.setBackgroundResource(R.drawable.table_divider2);
                    day_title.setPadding(30,10,30,10);
                    day_title.setTextColor(Color.parseColor("#FFD004"));
                    // After the field loop, j is 12, so j-1+k picks indexes 12, 13 and 14, which
                    // are "Day 1", "Day 2" and "Day 3".
                    day_title.setText(""+fTitles.get(j-1+k));
                    day_value.setBackgroundResource(R.drawable.table_divider1);
                    day_value.setPadding(30,10,30,10);
                    day_value.setTextColor(Color.parseColor("#ffffff"));
                    day_value.setText("Add");
                    // The tag records the day number, for example "2-at-1234" for the second cell.
                    // This is the only value the click handler sees.
                    day_value.setTag(k+"-at-1234");
                    day_row_title.addView(day_title,params);
                    day_row_value.addView(day_value,params);
                    day_value.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping a cell only logs its tag; the "Add" text stays unchanged.
                            Log.e("v id ", " is id = "+view.getTag());

                        }
                    });
                }
                mainTable.addView(day_row_title);

                mainTable.addView(day_row_value);



            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the safety check layout: a title row, eight detail rows, and then, for each entry, a
     * header row followed by its twelve fields. Some fields are shown as numbered lists and some
     * are grouped into rows of three.
     */
    public void set_sfty_chk()
    {
        TableRow.LayoutParams params = new TableRow.LayoutParams(0,getResources().getDimensionPixelSize(R.dimen.margin_25dp),1f);
        ArrayList<String> bkngList = new ArrayList<>(Arrays.asList("Site No","Location / Place","Client","Date","Main work Activity","KOTS No","Client Rep Name","Trainer Name"));
        // Pairs with the labels by index. Site No shows fixed text, Date shows only the from date,
        // and Client Rep Name shows the co-trainer field.
        ArrayList<String>eList = new ArrayList<>(Arrays.asList("KTC Corparate office",address,clientName,fromDate,trainingType,kotsId,coTrainerName,trainerName));
        TableLayout.LayoutParams tableParams= new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        tableParams.setMargins(0,15,0,0);
        // The catch at the end takes any exception, so a failure anywhere stops the build but
        // leaves the rows already added.
        try {

            TableRow rw_title = new TableRow(getActivity());
            TextView detailTitle = new TextView(getActivity());
            detailTitle.setWidth(AppUtils.getDisplaySize(getActivity()).widthPixels - 20);
            detailTitle.setSingleLine(false);
            detailTitle.setBackgroundResource(R.drawable.table_dvider);
            detailTitle.setText("Training Detail");
            detailTitle.setTextColor(Color.parseColor("#ffffff"));
            detailTitle.setPadding(30, 10, 30, 10);
            rw_title.addView(detailTitle);
            rw_title.setLayoutParams(tableParams);
            mainTable.addView(rw_title);
            for ( int j = 0; j<eList.size();j++)
            {
                TableRow booking_row = new TableRow(getActivity());
                TextView booking_title1 = new TextView(getActivity());
                TextView booking_value1 = new TextView(getActivity());
                booking_title1.setBackgroundResource(R.drawable.table_divider1);
                booking_title1.setPadding(30, 10, 30, 10);
                booking_title1.setTextColor(Color.parseColor("#ffffff"));
                booking_title1.setText("" + bkngList.get(j));
                booking_value1.setBackgroundResource(R.drawable.table_divider1);
                booking_value1.setPadding(30, 10, 30, 10);
                booking_value1.setTextColor(Color.parseColor("#ffffff"));
                booking_value1.setText("" + eList.get(j));
                booking_row.addView(booking_title1, params);
                booking_row.addView(booking_value1, params);
                mainTable.addView(booking_row);
            }

            // This is the same array object as dataArray, not a copy.
            JSONArray jsonArray = dataArray;
            // The parallel lists have twelve entries each. The L, S and R L columns appear twice,
            // once for existing controls and once for additional controls.
            ArrayList<String> fileds = new ArrayList<>(Arrays.asList("sub_work_activity","hazards","risk_evaluation_control","risk_evaluation_l","risk_evaluation_s","risk_evaluation_rl","risk_control_additional","risk_control_l","risk_control_s","risk_control_rl","risk_control_level","risk_control_remarks"));
            ArrayList<String>fTitles = new ArrayList<>(Arrays.asList("Sub work Activity","Hazards","Existing control measures already in place","L","S","R L","Additional control measures","L","S","R L","Risk Level to acceptance level","Remarks"));

            for (int i = 0; i< jsonArray.length(); i++)
            {
                JSONObject jo = jsonArray.getJSONObject(i);
                TableRow  timeRow = new TableRow(getActivity());
                TextView txtTitle = new TextView(getActivity());
                txtTitle.setWidth(AppUtils.getDisplaySize(getActivity()).widthPixels - 20);
                txtTitle.setSingleLine(false);
                txtTitle.setBackgroundResource(R.drawable.table_dvider);
                // Entries are numbered from 1. The entry's "date" string is shown as its time.
                txtTitle.setText("Entry : "+(i+1)+", Time : "+jo.getString("date"));
                txtTitle.setTextColor(Color.parseColor("#ffffff"));
                txtTitle.setPadding(30, 10, 30, 10);
                timeRow.addView(txtTitle);
                timeRow.setLayoutParams(tableParams);
                mainTable.addView(timeRow);
                int j ;

                for ( j = 0; j<fileds.size();j++)
                {

                    // Indexes 1, 2 and 6 (hazards, existing controls and additional controls) hold
                    // a string that contains a JSON array; each item gets its own row.
                    if(j==1||j==2||j==6)
                    {

                        TableRow rw_title1 = new TableRow(getActivity());
                        TextView txtTitle1 = new TextView(getActivity());
                        txtTitle1.setWidth(AppUtils.getDisplaySize(getActivity()).widthPixels - 20);
                        txtTitle1.setSingleLine(false);
                        txtTitle1.setBackgroundResource(R.drawable.table_divider2);
                        txtTitle1.setText("" +fTitles.get(j));
                        txtTitle1.setTextColor(Color.parseColor("#FFD004"));
                        txtTitle1.setPadding(30, 10, 30, 10);
                        rw_title1.addView(txtTitle1);
                        rw_title1.setLayoutParams(tableParams);
                        mainTable.addView(rw_title1);

                        // If the value is not JSON array text, the constructor throws and the
                        // whole build ends in the catch.
                        JSONArray jsonArray1 = new JSONArray(jo.getString(fileds.get(j)));
                        for (int k = 0; k<jsonArray1.length();k++)
                        {
                            TableRow booking_row = new TableRow(getActivity());
                            TextView booking_value1 = new TextView(getActivity());
                            booking_value1.setBackgroundResource(R.drawable.table_divider1);
                            booking_value1.setWidth(AppUtils.getDisplaySize(getActivity()).widthPixels - 20);
                            booking_value1.setSingleLine(false);
                            booking_value1.setTextColor(Color.parseColor("#ffffff"));
                            // k starts at 0, so the first item is shown as "0. " followed by its
                            // text.
                            booking_value1.setText(k+". "+jsonArray1.get(k));
                            booking_value1.setPadding(30, 10, 30, 10);
                            booking_row.addView(booking_value1);
                            mainTable.addView(booking_row);
                        }

                    }
                    else if (j==3||j==7)
                    {
                        // L, S and R L share one row
                        TableRow day_row_title = new TableRow(getActivity());
                        TableRow day_row_value = new TableRow(getActivity());
                        // Reads j, j+1 and j+2. For j = 3 these are the three risk evaluation
                        // columns, and for j = 7 the three risk control columns.
                        for(int k=0;k<3;k++)
                        {

                            TextView day_title = new TextView(getActivity());
                            TextView day_value = new TextView(getActivity());
                            day_title.setBackgroundResource(R.drawable.table_divider2);
                            day_title.setPadding(30,10,30,10);
                            day_title.setTextColor(Color.parseColor("#FFD004"));
                            day_title.setText(""+fTitles.get(j+k));
                            day_value.setBackgroundResource(R.drawable.table_divider1);
                            day_value.setPadding(30,10,30,10);
                            day_value.setTextColor(Color.parseColor("#ffffff"));
                            day_value.setText(""+jo.getString(fileds.get(j+k)));
                            day_row_title.addView(day_title,params);
                            day_row_value.addView(day_value,params);

                        }
                        // Together with the loop's own increment, this skips the two columns
                        // already shown: 3 moves to 6 and 7 moves to 10.
                        j=j+2;
                        mainTable.addView(day_row_title);
                        mainTable.addView(day_row_value);
                    }
                    else
                    {
                        // Given the jumps above, only indexes 0, 10 and 11 reach this branch, each
                        // shown as a title row followed by a value row.
                        TableRow rw_title1 = new TableRow(getActivity());
                        TextView txtTitle1 = new TextView(getActivity());
                        txtTitle1.setWidth(AppUtils.getDisplaySize(getActivity()).widthPixels - 20);
                        txtTitle1.setSingleLine(false);
                        txtTitle1.setBackgroundResource(R.drawable.table_divider2);
                        txtTitle1.setText("" +fTitles.get(j));
                        txtTitle1.setTextColor(Color.parseColor("#FFD004"));
                        txtTitle1.setPadding(30, 10, 30, 10);

                        TableRow booking_row1 = new TableRow(getActivity());
                        TextView booking_value1 = new TextView(getActivity());
                        booking_value1.setBackgroundResource(R.drawable.table_divider1);
                        booking_value1.setWidth(AppUtils.getDisplaySize(getActivity()).widthPixels - 20);
                        booking_value1.setSingleLine(false);
                        booking_value1.setTextColor(Color.parseColor("#ffffff"));
                        booking_value1.setText("" + jo.getString(fileds.get(j)));
                        booking_value1.setPadding(30, 10, 30, 10);

                        rw_title1.addView(txtTitle1);

                        rw_title1.setLayoutParams(tableParams);
                        booking_row1.addView(booking_value1);
                        mainTable.addView(rw_title1);
                        mainTable.addView(booking_row1);
                    }




                }

            }
        } catch (Exception e) {
            // The stack trace is printed and the user gets no message; the table keeps whatever
            // rows were added before the failure.
            e.printStackTrace();
        }
    }

}
