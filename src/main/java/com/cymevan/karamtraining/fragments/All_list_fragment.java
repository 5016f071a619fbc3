/*
 * Shows one searchable, expandable list chosen by the frag_id argument. Ids 1 to 9 are session
 * lists: set_frag stores a requestType key and a URL, and make_request fetches that URL when a
 * network is up or else reads the rows saved under the key through Data_daowload. Ids 11 to 14 are
 * the trainee lists of one event and are built from the trainee_list argument. Either way the full
 * list lands in jsonData, which setListAdapter binds through a Safety_list_Adapter or a
 * Trainee_list_adapter. Typing in the search view filters jsonData into a new array, and clearing
 * the query binds the full list again.
 */
package com.cymevan.karamtraining.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cymevan.karamtraining.Adapters.Safety_list_Adapter;
import com.cymevan.karamtraining.Adapters.Trainee_list_adapter;
import com.cymevan.karamtraining.List_item_slid_library.SlideExpandableListAdapter;
import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.Models.Trainee_Model;
import com.cymevan.karamtraining.Network_Services.Karam_Main_Request;
import com.cymevan.karamtraining.R;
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

public class All_list_fragment extends Fragment implements SearchView.OnQueryTextListener {
    View view;
    TextView headingTextView, search_hint;
    ListView listView;
    /**
     * Chooses the list type: up to 10 binds the safety adapter with raw JSON rows, above 10 the
     * trainee adapter with Gson models; set_frag maps each id to its heading and source.
     */
    int fragId;
    Trainee_list_adapter traineeAdapter;
    Safety_list_Adapter safetyAdapter;
    String traineeListJson,eventId;
    /**
     * Full list for the screen. Search reads it but never changes it, so clearing the query can
     * bind it again. It stays null until a load succeeds, which onQueryTextChange checks.
     */
    JSONArray jsonData;
    public SearchView search_view;
    public ImageView searchBtn;
    public SearchView.SearchAutoComplete searchAutoComplete;
    Data_daowload dataHelper;
    /**
     * Key for the stored rows; it stays empty for ids 11 to 14, which never read the database.
     */
    String requestType="";
    /**
     * Gives each request URL a timestamp, so loads in different seconds never send the same URL.
     */
    private DateFormat dateFormat=new SimpleDateFormat("yyyyMMdd_HHmmss");

   /**
    * True only when there is an active network that reports itself connected; any other state
    * sends make_request down the offline path.
    */
   private boolean isNetworkAvailable() {
        boolean isNetAvail=false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            isNetAvail = true;
        }
        return isNetAvail;
    }

    private void setupSearchView() {
        // Keeps the field open instead of collapsed behind an icon, and no submit button is shown,
        // since filtering follows each change of the text.
        search_view.setIconifiedByDefault(false);
        search_view.setOnQueryTextListener(this);
        search_view.setSubmitButtonEnabled(false);
        searchBtn.setImageResource(R.drawable.ic_black_search_icon);
        searchAutoComplete.setTextColor(getResources().getColor(R.color.colorgraydark));
        searchAutoComplete.setGravity(Gravity.CENTER_VERTICAL);
        searchAutoComplete.setHint(getResources().getString(R.string.search_hint));
        searchAutoComplete.setHintTextColor(getResources().getColor(R.color.colorgray));
        // The kept view keeps its text. Restoring "" on return from the back stack would count as a
        // cleared query and rebind the list, losing the view count set on the selected trainee.
        searchAutoComplete.setSaveEnabled(false);
        // search_plate is the inner frame of the SearchView, and its background is swapped for the
        // app's own edit-text look.
        View searchplate = search_view.findViewById(R.id.search_plate);
        searchplate.setBackgroundResource(R.drawable.edittext_back);
    }

    private void setListAdapter(int fragID, JSONArray jsonArray) {
        // Trainee rows are turned into Trainee_Model objects by Gson; an empty array still gives a
        // bound, empty list.
        if (fragID > 10) {
            Gson gson = new Gson();
            Trainee_Model[] dynmc_objct = gson.fromJson(jsonArray.toString(), Trainee_Model[].class);
            ArrayList<Trainee_Model> trainee_list = new ArrayList<>(Arrays.asList(dynmc_objct));
            traineeAdapter = new Trainee_list_adapter(getActivity(), fragID, trainee_list);
            listView.setAdapter(new SlideExpandableListAdapter(traineeAdapter, R.id.expandable_toggle_button, R.id.expandable));
        } else {
            // For the other ids an empty array only shows the connection message and keeps
            // whatever adapter was bound, so the list on screen does not change.
            if (jsonArray.length() == 0) {
                snack_bar_show("Please Check Your Internet Connection.");
                return;
            }
            safetyAdapter = new Safety_list_Adapter(getActivity(), fragID, jsonArray);
            // Both kinds are wrapped in SlideExpandableListAdapter, given the ids of each row's
            // toggle button and expandable part.
            listView.setAdapter(new SlideExpandableListAdapter(safetyAdapter, R.id.expandable_toggle_button, R.id.expandable));
        }
    }

    private void loadFromDatabase(String request_type) {
        // Reset first so that a key with no rows leaves an empty array, which setListAdapter then
        // reports with the connection message.
        jsonData=new JSONArray();
        dataHelper.open();
        Cursor mCursor = dataHelper.getAllData(request_type);
        if (mCursor.moveToFirst()) {
            do {
                // Each row holds a whole list as JSON text, and every pass replaces jsonData, so
                // with several rows only the last one's list is kept.
                jsonData = parseCursor(mCursor);
            } while (mCursor.moveToNext());
        }
        // The cursor and the helper are closed before binding, since the adapter works only from
        // jsonData.
        mCursor.close();
        dataHelper.close();
        setListAdapter(fragId,jsonData);
    }

    /**
     * Gives the adapter that is already bound these rows in place of the ones it shows, so it
     * needs setListAdapter to have run first.
     */
    private void appendData(int fragId, JSONArray jsonArray) {
        if (fragId > 10) {
            Gson gson = new Gson();
            Trainee_Model[] dynmc_objct = gson.fromJson(jsonArray.toString(), Trainee_Model[].class);
            ArrayList<Trainee_Model> trainee_list = new ArrayList<>(Arrays.asList(dynmc_objct));
            traineeAdapter.addData(fragId, trainee_list);
            traineeAdapter.notifyDataSetChanged();
        } else {
            safetyAdapter.addData(fragId, jsonArray);
            safetyAdapter.notifyDataSetChanged();
        }
    }

    private void filterList(String query) {
        // Matches go into a new array, so the full list in jsonData stays intact.
        JSONArray filtr_list = new JSONArray();

        for (int i = 0; i < jsonData.length(); i++) {
            try {
                JSONObject jo = jsonData.getJSONObject(i);
                // A match is a case-insensitive substring test on a set of fields that depends on
                // the list: event fields for ids up to 10, evaluation fields for 11, trainee
                // fields for the rest. For example, the query "height" keeps a row whose
                // training_module is "Working at Height".
                if (fragId < 11) {
                    if (jo.getString("event_id").toLowerCase().contains(query.toLowerCase())
                            || jo.getString("kots_id_show").toLowerCase().contains(query.toLowerCase())
                            || jo.getString("from_date").toLowerCase().contains(query.toLowerCase())
                            || jo.getString("to_date").toLowerCase().contains(query.toLowerCase())
                            || jo.getString("client_name").toLowerCase().contains(query.toLowerCase())
                            || jo.getString("training_type").toLowerCase().contains(query.toLowerCase())
                            || jo.getString("trainer").toLowerCase().contains(query.toLowerCase())) {
                        filtr_list.put(jo);
                    }
                } else if (fragId == 11) {
                    if (jo.getString("event_id").toLowerCase().contains(query.toLowerCase())
                            || jo.getString("kots_id_show").toLowerCase().contains(query.toLowerCase())
                            || jo.getString("training_evaluation_id").toLowerCase().contains(query.toLowerCase())
                            || jo.getString("trainee_name").toLowerCase().contains(query.toLowerCase())
                            || jo.getString("training_module").toLowerCase().contains(query.toLowerCase())
                            || jo.getString("client_name").toLowerCase().contains(query.toLowerCase())) {
                        filtr_list.put(jo);
                    }
                } else {
                    if (jo.getString("event_id").toLowerCase().contains(query.toLowerCase())
                            || jo.getString("kots_id_show").toLowerCase().contains(query.toLowerCase())
                            || jo.getString("trainee_id_show").toLowerCase().contains(query.toLowerCase())
                            || jo.getString("trainee_name").toLowerCase().contains(query.toLowerCase())
                            || jo.getString("training_module").toLowerCase().contains(query.toLowerCase())
                            || jo.getString("co-trainer").toLowerCase().contains(query.toLowerCase())
                            || jo.getString("trainer").toLowerCase().contains(query.toLowerCase())) {
                        filtr_list.put(jo);
                    }
                }
            } catch (JSONException e) {
                // A row missing a field that the test reaches before any match makes getString
                // throw and is left out, while the loop goes on to the next row.
                e.printStackTrace();
            }
        }
        // With no adapter bound yet the matches are bound fresh; otherwise they go to the bound
        // adapter through appendData.
        if(safetyAdapter==null && traineeAdapter==null) {
            setListAdapter(fragId, filtr_list);
        }else{
            appendData(fragId, filtr_list);
        }
    }
    private void showKeyboard(View view)
    {
        InputMethodManager imm=(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm!=null)
        {
            imm.showSoftInput(view, 0);
        }
    }
    /**
     * Reads column 0 as a JSON array; text that does not parse gives an empty array instead of an
     * exception.
     */
    private  JSONArray parseCursor(Cursor c) {
        JSONArray arr=new JSONArray();
        try {
             arr = new JSONArray(c.getString(0));
            Log.e("data from "," database is "+arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arr;
    }

    public void make_request(String url) {
       // Only ids below 10 ever reach the network. The trainee lists always take the else branch,
       // so the URLs that set_frag builds for ids 11 to 14 are not fetched.
       if(isNetworkAvailable() && fragId < 10){
            // The datetime parameter is joined with &, so every URL set_frag passes in already
            // carries a query string.
            new Karam_Main_Request(getActivity()).make_get_request(url+"&datetime="+dateFormat.format(new Date()), new Karam_Main_Request.ResponseListener() {
                @Override
                public void onError(String error) {
                    Log.e("error", error + "");
                    if (getActivity() != null) {
                        snack_bar_show("Please Check Your Internet Connection.");
                    }
                }

                @Override
                public void onResponse(String response) {
                    // A list closed before its reply came has no screen left to show it in.
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        Object json = new JSONTokener(response).nextValue();
                        // An object with status is read as the server's no-data answer; an object
                        // without it is ignored.
                        if (json instanceof JSONObject) {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("status")) {
                                snack_bar_show("No data Found.");
                            }
                        } else if (json instanceof JSONArray) {
                            // Replacing jsonData here means a later cleared search shows these
                            // rows.
                            jsonData = new JSONArray(response);
                            setListAdapter(fragId, jsonData);
                        }
                    } catch (JSONException e) {
                        // Text that is not JSON is reported as a connection problem, the same
                        // message a failed request gives.
                        snack_bar_show("Please Check Your Internet Connection.");
                        e.printStackTrace();
                    }
                }
            });
        }else{
	  // Offline, session lists come from the rows saved under requestType.
	  if(fragId<10){
	    loadFromDatabase(requestType);
	   }else{
             Log.e("trainee_list"," is "+traineeListJson);
             // An empty trainee_list argument, or one that does not parse, leaves the list unbound
             // and jsonData null, so typing in the search view does nothing.
             if(!traineeListJson.equals("")){
                   try {
                       jsonData=new JSONArray(traineeListJson);
                       setListAdapter(fragId,jsonData);
                   } catch (JSONException e) {
                        e.printStackTrace();
                    }
              }
	    }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Portrait is requested on the activity each time the view is handed out, including reuse.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Inflated once and kept, so a return from the back stack reuses the view with its list
        // and query, and nothing is loaded again.
        if (view == null) {
            view = inflater.inflate(R.layout.safetylist_frgmnt, container, false);
            dataHelper=new Data_daowload(getActivity());
            // Arguments are read before set_frag because it needs fragId and eventId, and the view
            // fields are bound before it as well, since the offline path binds the list at once.
            if (getArguments() != null) {
                fragId = getArguments().getInt("frag_id");
                eventId=getArguments().getString("evnt_id");
                traineeListJson = getArguments().getString("trainee_list");
            }
            listView = (ListView) view.findViewById(R.id.list);
            headingTextView = (TextView) view.findViewById(R.id.heading_tv);
            search_hint = (TextView) view.findViewById(R.id.search_hint);
            search_view = (SearchView) view.findViewById(R.id.search_view);
            searchAutoComplete = (SearchView.SearchAutoComplete) search_view.findViewById(R.id.search_src_text);
            searchBtn = ((ImageView) search_view.findViewById(R.id.search_mag_icon));
            setupSearchView();
            set_frag(fragId);

            search_hint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    search_hint.setVisibility(View.GONE);
                    search_view.requestFocus();
                    showKeyboard(search_view.findFocus());
                    search_view.setVisibility(View.VISIBLE);
                }
            });

            return view;
        } else {
            // The adapter is kept, so this only redraws the trainee rows with whatever their
            // models now hold.
            if (traineeAdapter != null) {
                traineeAdapter.notifyDataSetChanged();
            }
            return view;
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // False leaves the submit key to SearchView's own handling; filtering already follows each
        // change of the text.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
          // Typing before any list has loaded is ignored. An empty query builds a new adapter from
          // jsonData, so the next non-empty query goes through appendData on that adapter.
          if (jsonData != null) {
            if (TextUtils.isEmpty(newText)) {
                setListAdapter(fragId, jsonData);
            } else {
                filterList(newText);
            }
        }
        // True marks the change as handled.
        return true;
    }

    public void set_frag(int fragId) {
        // Ids 1 to 9 set both the database key and a URL carrying the user's id and type; ids 11
        // to 14 pass the event id instead. Any other id, 10 included, sets no heading and loads
        // nothing.
        switch (fragId) {
            case 1:
                requestType="safetycheck";
                headingTextView.setText("Trainer Conduct Site Safety Check List");
                make_request("https://www.training.example/kots/api/get_data_safety_check?user_id="+ MainActivity.user_id+"&usertype="+MainActivity.user_type);
                break;
            case 2:
                requestType="attendance";
                headingTextView.setText("Trainer Conduct Attendance Sheet List");
                make_request("https://www.training.example/kots/api/get_all_attandance_sheet?user_id="+ MainActivity.user_id+"&usertype="+MainActivity.user_type);
                break;
            case 3:
                requestType="classroom";
                headingTextView.setText("Trainer Conduct Classroom Session List");
                make_request("https://www.training.example/kots/api/get_all_classroom_session?user_id="+ MainActivity.user_id+"&usertype="+MainActivity.user_type);
                break;
            case 4:
                requestType="toolbox";
                headingTextView.setText("Trainer Conduct Toolbox Talk List");
                make_request("https://www.training.example/kots/api/get_all_toolbox_talk?user_id="+ MainActivity.user_id+"&usertype="+MainActivity.user_type);
                break;
            case 5:
                requestType="sefetypledge";
                headingTextView.setText("Trainer Conduct Method of Instruction List");
                make_request("https://www.training.example/kots/api/get_all_safety_pledge?user_id="+ MainActivity.user_id+"&usertype="+MainActivity.user_type);
                break;
            case 6:
                requestType="training_evaluation";
                headingTextView.setText("Training Evaluation List");
                make_request("https://www.training.example/kots/api/get_all_training_evaluation?user_id="+ MainActivity.user_id+"&usertype="+MainActivity.user_type);
                break;
            case 7:
                requestType="medical_declaration";
                headingTextView.setText("Medical Declaration List");
                make_request("https://www.training.example/kots/api/get_all_medial_declaration?user_id="+ MainActivity.user_id+"&usertype="+MainActivity.user_type);
                break;
            case 8:
                requestType="practical_assessment";
                headingTextView.setText("Assessment List");
                make_request("https://www.training.example/kots/api/get_all_practical_assessment?user_id="+ MainActivity.user_id+"&usertype="+MainActivity.user_type);
                break;
            case 9:
                requestType="trainee_feedback";
                headingTextView.setText("Trainee Feedback List");
                make_request("https://www.training.example/kots/api/get_all_trainee_feedback?user_id="+ MainActivity.user_id+"&usertype="+MainActivity.user_type);
                break;
            case 11:
                headingTextView.setText("Training Evaluation Trainee List");
                make_request("https://www.training.example/kots/api/get_evaluation_icard_trainee_list?event_id="+eventId);
                break;
            case 12:
                headingTextView.setText("Medical Declaration Trainee List");
                make_request("https://www.training.example/kots/api/get_medical_trainee_list?event_id="+eventId);
                break;
            case 13:
                headingTextView.setText("Assessment Trainee List");
                make_request("https://www.training.example/kots/api/get_practical_assessment_list?event_id="+eventId);
                break;
            case 14:
                headingTextView.setText("Trainee Feedback Trainee List");
                make_request("https://www.training.example/kots/api/get_trainee_feedback_list?event_id="+eventId);
                break;
        }
    }

    /**
     * Anchors on the activity's content view, so it needs the fragment attached; the network
     * callbacks check getActivity before calling it.
     */
    public void snack_bar_show(String msg) {
        Snackbar.make(getActivity().findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG).show();
    }


}
