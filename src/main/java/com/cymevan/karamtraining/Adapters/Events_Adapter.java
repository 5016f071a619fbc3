/*
 * Binds a list of Event_Model objects to RecyclerView rows inflated from event_item, and each row
 * shows six labelled fields. The list can come through the second constructor or later through
 * update_list, which swaps it and redraws every row. Until a list is supplied the adapter reports
 * zero items.
 */
package com.cymevan.karamtraining.Adapters;

import android.app.Fragment;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymevan.karamtraining.Models.Event_Model;
import com.cymevan.karamtraining.R;

import java.util.List;

public class Events_Adapter extends RecyclerView.Adapter<Events_Adapter.ViewHolder> {
    public Fragment fragment;
    private AppCompatActivity activity;
    private List eventList;

    public Events_Adapter(Fragment fragment) {
        this.fragment = fragment;
        // The cast throws ClassCastException if the fragment's host is not an AppCompatActivity.
        this.activity = (AppCompatActivity) fragment.getActivity();
    }


    public Events_Adapter(Fragment fragment, List eventList) {
        this.fragment = fragment;
        this.activity = (AppCompatActivity) fragment.getActivity();
        this.eventList = eventList;
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so the first constructor yields an empty view until
        // update_list runs.
        return eventList != null ? eventList.size()
                : 0;
    }

    @Override
    public void onBindViewHolder( @NonNull ViewHolder holder, int position) {
        Event_Model event_model;
        // The list is raw, so each element is cast here, and an entry that is not an Event_Model
        // throws ClassCastException during binding.
        event_model=(Event_Model) eventList.get(position);
        // The literal 180 is put in front of the id text, so an id of 25 shows as "Id : 18025".
        holder.idText.setText("Id : 180"+event_model.getId());
        holder.statusText.setText("Status : "+event_model.getStatus());
        // The client label takes getBd and the location label takes getTitle.
        holder.clientText.setText("Client : "+event_model.getBd());
        holder.locationText.setText("Location : "+event_model.getTitle());
        holder.fromDateText.setText("From : "+event_model.getDate_from());
        holder.toDateText.setText("To : "+event_model.getDate_to());
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With attachToRoot false the RecyclerView attaches the row itself, while the parent still
        // supplies its layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_item, parent, false);
        return new ViewHolder(view);
    }

    public void update_list(List eventList){
        // The list is kept by reference and every row is rebound, since no per-item change is
        // computed.
        this.eventList=eventList;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView idText, statusText,clientText, locationText,fromDateText,toDateText;
        public ViewHolder(View itemView) {
            super(itemView);
            idText = (TextView) itemView.findViewById(R.id.id_tv);
            statusText = (TextView) itemView.findViewById(R.id.status_tv);
            clientText = (TextView) itemView.findViewById(R.id.client_tv);
            locationText = (TextView) itemView.findViewById(R.id.loc_tv);
            fromDateText= (TextView)itemView.findViewById(R.id.frm_dt_tv);
            toDateText= (TextView)itemView.findViewById(R.id.to_dt_tv);

        }
    }


}
