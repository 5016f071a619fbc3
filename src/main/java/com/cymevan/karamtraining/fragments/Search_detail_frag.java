/*
 * Shows one trainee's training record from a JSON string passed in the fragment arguments under
 * "data". onCreateView inflates once, reads that argument, binds the text views and fills them
 * through set_data. It then wires two actions: tapping the photo opens a Fullscreenview with that
 * single image URL, and the activity's download button stores a request URL in
 * Home_fragment.dwnlod_url and opens Download_request_frag. The download button lives in the
 * activity, so it is shown whenever this view is created or reused and hidden once pressed.
 */
package com.cymevan.karamtraining.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.constants.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Search_detail_frag extends Fragment {
    TextView companyTv, name_tv, traineeIdTv, kotsIdTv, trainerTv, modul_tv, frm_dat_tv, rslt_tv, validity_tv;
    View view;
    ImageView profilePic, dwn_btn;
    /**
     * Both record dates are expected as day-month-year with dashes, e.g. "05-03-2020"; text it
     * cannot parse throws ParseException in set_data.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * photoUrl is set only in set_data; the photo tap does nothing until it holds a URL.
     */
    String photoUrl = "", jsonData;

    private void bindViews(View v) {

        profilePic = (ImageView) v.findViewById(R.id.prof_pic);
        name_tv = (TextView) v.findViewById(R.id.name_tv);
        traineeIdTv = (TextView) v.findViewById(R.id.tranee_id_tv);
        kotsIdTv = (TextView) v.findViewById(R.id.kots_id_tv);
        companyTv = (TextView) v.findViewById(R.id.cmpny_tv);
        modul_tv = (TextView) v.findViewById(R.id.modul_tv);
        trainerTv = (TextView) v.findViewById(R.id.tranr_nm_tv);
        frm_dat_tv = (TextView) v.findViewById(R.id.frm_dt_tv);
        validity_tv = (TextView) v.findViewById(R.id.vldit_tv);
        rslt_tv = (TextView) v.findViewById(R.id.rslt_tv);

    }

    private void set_data() {
        JSONObject j;
        String frmDt, toDt;
        // jsonData must not be null here; onCreateView reads it from the arguments first.
        if (!jsonData.isEmpty()) {
            try {
                j = new JSONObject(jsonData);

                name_tv.setText(j.getString("trainee_name"));
                traineeIdTv.setText(j.getString("trainee_id"));
                kotsIdTv.setText(j.getString("kote_id"));
                companyTv.setText(j.getString("company_name"));
                trainerTv.setText(j.getString("trainer"));
                modul_tv.setText(j.getString("training_module"));

                // Read before the dates, so a date that fails to parse still leaves the photo URL
                // set for load_image below.
                photoUrl = j.getString("photograph");

                frmDt = j.getString("date_from");
                toDt = j.getString("date_to");

                Date date1 = dateFormat.parse(frmDt);
                Date date2 = dateFormat.parse(toDt);
                long difference = date2.getTime() - date1.getTime();
                // The millisecond gap divided by 86,400,000, rounded to whole days, so a
                // daylight-saving hour does not drop a day.
                long differenceDates = Math.round(difference / (24 * 60 * 60 * 1000.0));
                int days = (int) differenceDates;

                // The day count is inclusive: 01-03-2020 to 03-03-2020 is a gap of 2 days, shown
                // as "for 3 Day".
                frm_dat_tv.setText("From " + j.getString("date_from") + " for " + (1 + days) + " Day");
                validity_tv.setText(j.getString("validity"));
                rslt_tv.setText(j.getString("result_status"));

            } catch (JSONException e) {
                // On a missing key or bad date the fields not yet set keep their layout text; the
                // error is only logged.
                e.printStackTrace();
            } catch (ParseException p) {
                p.printStackTrace();
                Log.e("eeeee ", "" + p.getMessage());
            }
        }
        // Runs even when jsonData is empty or parsing failed, using whatever photoUrl holds by
        // then.
        AppUtils.load_image(photoUrl, profilePic);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On reuse only the download button is shown again, since its own click hides it.
        if (view == null) {
            view = inflater.inflate(R.layout.search_detail_frag, container, false);
            // Looked up in the activity's layout, not in this fragment's view.
            dwn_btn = (ImageView) getActivity().findViewById(R.id.dwn_btn);
            dwn_btn.setVisibility(View.VISIBLE);
            if (getActivity() != null) {
                jsonData = getArguments().getString("data");
            }

            bindViews(view);
            set_data();

            profilePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!photoUrl.isEmpty()) {
                        Fullscreenview frag = new Fullscreenview();
                        Log.e("imageurl", "" + photoUrl);
                        Bundle dat = new Bundle();
                        // Fullscreenview gets a one-item list with position 0.
                        dat.putStringArrayList("imgurl", new ArrayList<String>(Arrays.asList(photoUrl)));
                        dat.putInt("pos", 0);
                        frag.setArguments(dat);
                        MainActivity.activity.getFragmentManager().beginTransaction().replace(MainActivity.fragContainer, frag).addToBackStack(null).commit();
                    }
                }
            });

            dwn_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // replaceAll drops every non-digit from the shown trainee id, so "KT-0042"
                    // becomes "0042" for ktc_id; the URL is stored in the static field before the
                    // transaction.
                    Home_fragment.dwnlod_url = "https://www.training-portal.example/kots/api/list_approval?type=ktc_id&ktc_id=" + traineeIdTv.getText().toString().replaceAll("\\D+", "");
                    Log.e("dwnlod_url", " is- " + Home_fragment.dwnlod_url);
                    Log.e("getActivity() 123 ", " is " + MainActivity.activity);

                    MainActivity.activity
                            .getFragmentManager()
                            .beginTransaction()
                            .replace(MainActivity.fragContainer, new Download_request_frag())
                            .addToBackStack(null)
                            .commit();
                    // The else branch below shows it again when this cached view comes back.
                    dwn_btn.setVisibility(View.GONE);
                }
            });
        } else {
            dwn_btn.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
