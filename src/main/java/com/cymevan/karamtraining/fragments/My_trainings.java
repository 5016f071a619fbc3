/*
 * Shows the signed-in user's training events in a list and narrows that list as the user types in
 * a search box. onCreateView inflates the layout only once, wires the search view, and calls
 * getEvents, which fetches a JSON array from the server and parses it with Gson into the events
 * field. Every change to what is shown goes through updateList, which builds the Events_Adapter on
 * first use and otherwise hands it the new list. The search listener filters only after events has
 * been loaded, and an empty query restores the full list.
 */
package com.cymevan.karamtraining.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cymevan.karamtraining.Adapters.Events_Adapter;
import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.Models.Event_Model;
import com.cymevan.karamtraining.Network_Services.Karam_Main_Request;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.constants.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class My_trainings extends Fragment {
    RecyclerView eventsList;
    /**
     * Inflated once and kept, so onCreateView reuses it on later calls and the setup and fetch run
     * only the first time.
     */
    View view;
    private Events_Adapter adapter;
    public SearchView.SearchAutoComplete searchAutoComplete;
    public TextView search_hint;
    public SearchView search_view;
    public ImageView searchBtn;
    /**
     * The full, unfiltered list from the last successful response; it stays null until the first
     * response arrives.
     */
    ArrayList<Event_Model> events;

    private void setupSearchView() {
        search_view.setIconifiedByDefault(false);
        search_view.setSubmitButtonEnabled(false);
        searchBtn.setImageResource(R.drawable.ic_black_search_icon);
        searchAutoComplete.setTextColor(getResources().getColor(R.color.colorgraydark));
        searchAutoComplete.setGravity(Gravity.CENTER_VERTICAL);
        searchAutoComplete.setHint(getResources().getString(R.string.search_hint));
        searchAutoComplete.setHintTextColor(getResources().getColor(R.color.colorgray));
        search_view.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.edittext_back);
        search_view.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String newText) {
                        // Returning false leaves submit to the SearchView's default handling,
                        // since filtering already happens on each text change.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Before the first response events is null, so typing does nothing.
                        if (events != null) {
                            if (TextUtils.isEmpty(newText)) {
                                updateList(events);
                            } else {
                                // The query is lowercased here and filterEvents lowercases each
                                // field, so matching ignores case: "Safe" matches a title "Fire
                                // safety".
                                filterEvents(newText.toLowerCase());
                            }
                        }
                        return true;
                    }
                }
        );
    }

    private void filterEvents(String text) {
        ArrayList<Event_Model> filtered_events = new ArrayList<>();
        Event_Model model;
        for (int i = 0; i < events.size(); i++) {
            model = events.get(i);
            // A model is kept if any of these five fields contains the text; each getter must
            // return non-null text, since toLowerCase is called on it.
            if (model.getId().toLowerCase().contains(text) ||
                    model.getDate_from().toLowerCase().contains(text) ||
                    model.getStatus().toLowerCase().contains(text) ||
                    model.getTitle().toLowerCase().contains(text) ||
                    model.getBd().toLowerCase().contains(text)) {
                filtered_events.add(model);
            }
        }
        // Matches go into a new list, so events stays whole for the next query.
        updateList(filtered_events);
    }

    private void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * The parameter shadows the field; whichever list is passed becomes the adapter's contents.
     */
    private void updateList(List<Event_Model> events) {
        if (adapter != null) {
            adapter.update_list(events);
        } else {
            // On the first call the adapter is created and attached, which needs eventsList
            // already set by onCreateView.
            adapter = new Events_Adapter(this, events);
            eventsList.setAdapter(adapter);
        }
    }

    public void getEvents(String url) {
        new Karam_Main_Request(getActivity())
                .make_get_request(url + "&datetime=" + System.currentTimeMillis(), new Karam_Main_Request.ResponseListener() {
                    @Override
                    public void onError(String error) {
                        Log.e("error", "" + error);
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            // nextValue reads only the top-level value, which decides the branch:
                            // an array holds events, an object is the no-data reply.
                            Object json = new JSONTokener(response).nextValue();
                            if (json instanceof JSONArray) {
                                Gson gson = new Gson();
                                // Gson maps the same response text to an Event_Model array,
                                // wrapped in an ArrayList that filterEvents iterates.
                                events = new ArrayList<Event_Model>(Arrays.asList(gson.fromJson(response, Event_Model[].class)));
                                updateList(events);
                            } else if (json instanceof JSONObject) {
                                JSONObject jsonObject = new JSONObject(response);
                                // Only an object with a "status" key shows the message; any other
                                // object leaves the list as it was.
                                if (jsonObject.has("status"))
                                    AppUtils.snack_bar_show(getActivity(), "No data Found.");
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only logged and events keeps its previous value.
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The cached view is returned as is on later calls, so returning to this screen sends no
        // new request.
        if (view == null) {
            view = inflater.inflate(R.layout.search_list_frag, container, false);
            eventsList = (RecyclerView) view.findViewById(R.id.srch_list);
            eventsList.setLayoutManager(new LinearLayoutManager(getActivity()));
            // The shared search_list_frag layout has a company-name label that this screen does
            // not use.
            view.findViewById(R.id.cmpny_nm_tv).setVisibility(View.GONE);

            search_hint = (TextView) view.findViewById(R.id.search_hint);
            search_view = (SearchView) view.findViewById(R.id.search_view);
            searchAutoComplete = (SearchView.SearchAutoComplete) search_view.findViewById(R.id.search_src_text);
            // search_src_text and search_mag_icon are the support SearchView's own ids for its
            // text field and magnifier icon.
            searchBtn = (ImageView) search_view.findViewById(R.id.search_mag_icon);
            //SET-UP SEARCH VIEW
            setupSearchView();

            // Tapping the hint hides it, focuses the search view and opens the keyboard for
            // whichever child then holds focus.
            search_hint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    search_hint.setVisibility(View.GONE);
                    //search field
                    search_view.requestFocus();
                    //keyboard
                    showKeyboard(search_view.findFocus());
                    search_view.setVisibility(View.VISIBLE);
                }
            });
            // Scoped to the user id and type held statically on MainActivity; getEvents appends
            // the datetime parameter after these.
            getEvents("https://www.training-portal.example/kots/api/my_events?user_id=" + MainActivity.user_id + "&usertype=" + MainActivity.user_type);
        }
        return view;
    }

}
