/*
 * Lists the trainees of one company and filters them as the user types. The full list is a JSON
 * string taken from the DataHolder singleton and parsed once into traineeArray, while the company
 * name comes from the arguments. The fragment is its own query listener: an empty query binds a
 * fresh adapter over traineeArray, and other text goes to filterTrainees, which builds a new
 * JSONArray of matches. The activity's download button is shown, wired to open
 * Download_request_frag, and hidden once pressed.
 */
package com.cymevan.karamtraining.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymevan.karamtraining.Adapters.Search_list_adapter;
import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.constants.DataHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search_list_frag extends Fragment implements SearchView.OnQueryTextListener {
    Search_list_adapter adapter;
    RecyclerView resultsList;
    View view;
    /**
     * Parsed full list; stays null if parsing throws, and the null checks below then leave the
     * list empty and ignore queries.
     */
    JSONArray traineeArray;
    String allTraineeJson;
    String companyName = "";
    public SearchView.SearchAutoComplete searchAutoComplete;
    public TextView search_hint;
    public SearchView search_view;
    public ImageView searchBtn, dwn_btn;


    private void setupSearchView() {
        search_view.setIconifiedByDefault(false);
        search_view.setOnQueryTextListener(this);
        search_view.setSubmitButtonEnabled(false);
        searchBtn.setImageResource(R.drawable.ic_black_search_icon);

        searchAutoComplete.setTextColor(getResources().getColor(R.color.colorgraydark));
        searchAutoComplete.setGravity(Gravity.CENTER_VERTICAL);
        // The hint names the three fields filterTrainees matches on.
        searchAutoComplete.setHint("Search Name, Trainee id, Module");
        searchAutoComplete.setHintTextColor(getResources().getColor(R.color.colorgray));
        search_view.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.edittext_back);
    }

    /**
     * Keeps trainees whose trainee_name, training_module or trainee_id contains the text, ignoring
     * case, so "ab" matches "Abdul".
     */
    private void filterTrainees(String text) {

        JSONArray filtered = new JSONArray();
        for (int i = 0; i < traineeArray.length(); i++) {
            try {
                // A missing key that gets checked throws JSONException inside the loop, so only
                // that entry is skipped.
                JSONObject trainee = traineeArray.getJSONObject(i);

                if (trainee.getString("trainee_name").toLowerCase().contains(text.toLowerCase())
                        || trainee.getString("training_module").toLowerCase().contains(text.toLowerCase())
                        || trainee.getString("trainee_id").toLowerCase().contains(text.toLowerCase())
                )
                    filtered.put(trainee);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The first call creates and attaches an adapter; later calls pass the matches to addData
        // and notifyDataSetChanged redraws the list.
        if (adapter == null) {
            adapter = new Search_list_adapter(getActivity(), filtered);
            resultsList.setAdapter(adapter);
        } else {
            adapter.addData(filtered);
            adapter.notifyDataSetChanged();
        }
    }

    private void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null || view.getContext() != getActivity()) {
            view = inflater.inflate(R.layout.search_list_frag, container, false);

            // A retained instance keeps its fields, including view, across configuration changes;
            // the view is rebuilt only for a new activity, whose download button it must wire.
            setRetainInstance(true);

            // Both values are read only when arguments exist; without them allTraineeJson stays
            // unset for the parse below.
            if (getArguments() != null) {
                allTraineeJson = DataHolder.getInstance().getall_trainee();
                companyName = getArguments().getString("cmpny_nm");
            }
            try {
                // A JSONException leaves traineeArray as it was, which is null on the first build.
                traineeArray = new JSONArray(allTraineeJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ((TextView) view.findViewById(R.id.cmpny_nm_tv)).setText(companyName);
            search_hint = (TextView) view.findViewById(R.id.search_hint);
            search_view = (SearchView) view.findViewById(R.id.search_view);
            searchAutoComplete = (SearchView.SearchAutoComplete) search_view.findViewById(R.id.search_src_text);
            searchBtn = (ImageView) search_view.findViewById(R.id.search_mag_icon);
            //SET-UP SEARCH VIEW
            setupSearchView();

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


            // Found in the activity's layout, as the button belongs to the host rather than this
            // fragment's view.
            dwn_btn = (ImageView) getActivity().findViewById(R.id.dwn_btn);
            dwn_btn.setVisibility(View.VISIBLE);
            dwn_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Replaces whatever is in MainActivity.fragContainer and goes on the back
                    // stack, so Back returns here.
                    getActivity()
                            .getFragmentManager()
                            .beginTransaction()
                            .replace(MainActivity.fragContainer, new Download_request_frag())
                            .addToBackStack(null)
                            .commit();
                    // The else branch below shows it again when the retained view is reused.
                    dwn_btn.setVisibility(View.GONE);
                }
            });
            resultsList = (RecyclerView) view.findViewById(R.id.srch_list);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            resultsList.setLayoutManager(mLayoutManager);

            // Without a parsed array no adapter is attached and the list stays empty.
            if (traineeArray != null) {
                adapter = new Search_list_adapter(getActivity(), traineeArray);
                resultsList.setAdapter(adapter);
            }
        } else {
            dwn_btn.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (traineeArray != null) {
            if (TextUtils.isEmpty(newText)) {
                // An empty query swaps in a new adapter over the full array instead of updating
                // the current one; later filtering updates this new adapter.
                adapter = new Search_list_adapter(getActivity(), traineeArray);
                resultsList.setAdapter(adapter);
            } else {
                filterTrainees(newText);
            }
        }
        // Returning true marks the change as handled.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default, since results already update
        // on each keystroke.
        return false;
    }

    public void snack_bar_show(String text) {
        // Anchored on the activity's content root, so it does not depend on this fragment's
        // layout.
        Snackbar.make(getActivity().findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG).show();
    }
}
