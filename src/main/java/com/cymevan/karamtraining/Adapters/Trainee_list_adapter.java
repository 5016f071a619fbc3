/*
 * Binds a list of Trainee_Model rows into list_item views, and the shared viewType decides which
 * fields, colours and buttons each row shows. getView reuses rows through the ViewHolder kept in
 * each view's tag, so every bind must reset anything a previous trainee could have changed. The
 * add and view buttons build a Bundle from the row and swap the fragment in
 * MainActivity.fragContainer through showFragment. The add path also stores the trainee in the
 * static selected_trainee. addData replaces the list and type in place for later binds.
 */
package com.cymevan.karamtraining.Adapters;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.Models.Trainee_Model;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.fragments.Class_room_fragment;
import com.cymevan.karamtraining.fragments.Web_view;

import java.util.ArrayList;

public class Trainee_list_adapter extends BaseAdapter {
    /**
     * Static, so one value is shared by every instance of this adapter; it is only written in the
     * add button's click handler and holds the last trainee clicked.
     */
    public static Trainee_Model selected_trainee;
    ArrayList<Trainee_Model> trainees;
    /**
     * Selects the row variant: 11 shows evaluation rows, and values above 11 show trainee rows
     * with status lines. The click listeners read this field when clicked, not when bound, so the
     * value at click time counts.
     */
    int viewType;
    private Activity activity;


    public Trainee_list_adapter(Activity activity, int viewType, ArrayList<Trainee_Model> trainees) {
        this.activity = activity;
        this.viewType = viewType;
        this.trainees = trainees;
    }


    /**
     * Replaces whatever sits in MainActivity.fragContainer and pushes the change on the back stack
     * so Back returns to the list; commitAllowingStateLoss lets the commit go through even after
     * the activity saved its state, though the change can then be dropped if that state is
     * restored.
     */
    private void showFragment(Fragment fragment) {
        activity.getFragmentManager().beginTransaction().replace(MainActivity.fragContainer, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Only swaps the fields; the list does not redraw until the caller also calls
     * notifyDataSetChanged, as BaseAdapter requires.
     */
    public void addData(int viewType, ArrayList<Trainee_Model> trainees) {
        this.viewType = viewType;
        this.trainees = trainees;
    }

    @Override
    public int getCount() {
        return trainees.size();
    }

    @Override
    public Object getItem(int i) {
        return trainees.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final Trainee_Model trainee = trainees.get(i);
        final ViewHolder holder;
        // On first use the row is inflated and its children are looked up once into a ViewHolder
        // stored as the view's tag; recycled rows take that holder back instead of calling
        // findViewById again.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item, viewGroup, false);
            holder.tevent_tv = (TextView) view.findViewById(R.id.tevent_tv);
            holder.clientTv = (TextView) view.findViewById(R.id.clnt_tv);
            holder.fromDateTv = (TextView) view.findViewById(R.id.frm_dat_tv);
            holder.toDateTv = (TextView) view.findViewById(R.id.to_dat_tv);
            holder.trnig_tv = (TextView) view.findViewById(R.id.trnig_tv);
            holder.tranr_tv = (TextView) view.findViewById(R.id.tranr_tv);
            holder.generatedTv = (TextView) view.findViewById(R.id.gnratd_tv);
            // not part of the layout; only keeps the trainee id for the view button
            holder.traineeIdTv = new TextView(activity);
            holder.add_btn = (ImageView) view.findViewById(R.id.add_btn);
            holder.view_btn = (ImageView) view.findViewById(R.id.view_btn);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        //set data here
        holder.tevent_tv.setText("Event ID : " + trainee.getKots_id_show());
        // The raw event id is kept in the tag because the view button reads it back from there
        // when viewType is above 11.
        holder.tevent_tv.setTag(trainee.getEvent_id());
        holder.fromDateTv.setText("Trainee Name : " + trainee.getTrainee_name());
        holder.trnig_tv.setText("Training Type : " + trainee.getTraining_module());

        // A recycled row loses the grey or green of the trainee it showed before.
        ((RelativeLayout) (holder.tevent_tv.getParent().getParent())).setBackgroundColor(Color.TRANSPARENT);
        // 11 gives evaluation rows: the view button is the only action, and the trainer and
        // co-trainer lines are hidden.
        if (viewType == 11) {
            holder.view_btn.setVisibility(View.VISIBLE);
            holder.add_btn.setVisibility(View.GONE);
            holder.clientTv.setText("Evaluation Id : " + trainee.getTraining_evaluation_id());
            holder.toDateTv.setText("Client Name : " + trainee.getClient_name());

            holder.tranr_tv.setVisibility(View.GONE);
            holder.generatedTv.setVisibility(View.GONE);

        } else if (viewType > 11) {
            holder.clientTv.setText("Trainee id : " + trainee.getTrainee_id_show());
            holder.toDateTv.setText("Organisation : " + trainee.getOrganisation());
            holder.tranr_tv.setText("Trainer : " + trainee.getTrainer());
            // A row recycled from viewType 11 has these two lines hidden.
            holder.tranr_tv.setVisibility(View.VISIBLE);
            holder.generatedTv.setVisibility(View.VISIBLE);
            // The plain trainee id goes into the off-layout TextView so the view button can read
            // it at click time; it is set only here, for rows above 11.
            holder.traineeIdTv.setText("" + trainee.getTrainee_id());
            // The co-trainer text is rebuilt on each bind, so the lines appended below always
            // start from it and do not pile up across recycled rows.
            holder.generatedTv.setText("Co-Trainer : " + trainee.getCo_trainer());

            // A non-null verification status first greys the row, which is the RelativeLayout two
            // levels above tevent_tv, so list_item must keep that nesting for the cast to work.
            // Codes then map "0" to Pending, "1" to Approved with a green row, "2" to Reject, and
            // any other value, say "3", stays Medical not uploaded.
            if (trainee.getVerification_status() != null) {
                ((RelativeLayout) (holder.tevent_tv.getParent().getParent())).setBackgroundColor(Color.parseColor("#a4a5a9"));
                String status = "Medical not uploaded";
                if (trainee.getVerification_status().equals("0")) {
                    status = "Pending";
                } else if (trainee.getVerification_status().equals("1")) {
                    ((RelativeLayout) (holder.tevent_tv.getParent().getParent())).setBackgroundColor(Color.parseColor("#7cfc00"));
                    status = "Approved";
                } else if (trainee.getVerification_status().equals("2")) {
                    status = "Reject";
                }
                holder.generatedTv.setText(holder.generatedTv.getText() + "\n\nVerification Status : " + status);


            } else if (trainee.getTime() != null && !trainee.getTime().equals("")) {
                // Time is shown only when there is no verification status and the time string is
                // non-empty.
                holder.generatedTv.setText(holder.generatedTv.getText() + "\n\nTime : " + trainee.getTime());
            }
            // Status is appended independently of the two branches above, so a row can show a
            // verification or time line and a status line together.
            if (trainee.getStatus() != null && !trainee.getStatus().equals(""))
                holder.generatedTv.setText(holder.generatedTv.getText() + "\n\nStatus : " + trainee.getStatus());


            // A non-empty view count swaps the add button for the view button; a null or empty
            // count shows the add button only.
            if (trainee.getView_count() != null && !trainee.getView_count().equals("")) {
                holder.add_btn.setVisibility(View.GONE);
                holder.view_btn.setVisibility(View.VISIBLE);
            } else {
                holder.add_btn.setVisibility(View.VISIBLE);
                holder.view_btn.setVisibility(View.GONE);
            }
        }

        // Listeners are set again on every bind, replacing those on a recycled button, so each
        // click acts on the trainee captured for this position.
        holder.add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("frag_id", viewType);
                selected_trainee = trainee;
                bundle.putString("pos_json", new Gson().toJson(trainee));
                // For viewType 11 the add button is hidden, and a click only sets
                // selected_trainee; above 11 it opens Class_room_fragment with frag_id and the
                // trainee as JSON in pos_json.
                if (viewType > 11) {
                    Class_room_fragment fragment = new com.cymevan.karamtraining.fragments.Class_room_fragment();
                    fragment.setArguments(bundle);
                    showFragment(fragment);
                }
            }
        });
        holder.view_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("frag_id", viewType);
                // Keeps only digits and dots from the hidden id text, so "57" stays "57".
                bundle.putString("trainee_id", holder.traineeIdTv.getText().toString().replaceAll("[^\\d.]", ""));
                // For viewType 11 the id is read from the shown evaluation line, so "Evaluation Id
                // : 42" yields "42"; otherwise it comes from the raw event id kept in tevent_tv's
                // tag.
                String event_id = viewType == 11 ? holder.clientTv.getText().toString() : holder.tevent_tv.getTag().toString();
                bundle.putString("event_id", event_id.replaceAll("[^\\d.]", ""));

                Web_view fragment = new Web_view();
                fragment.setArguments(bundle);
                showFragment(fragment);
            }
        });
        return view;
    }

    public static class ViewHolder {
        TextView tevent_tv, clientTv, fromDateTv, toDateTv, traineeIdTv;
        TextView trnig_tv, tranr_tv, generatedTv;
        ImageView add_btn, view_btn;
    }
}
