/*
 * Renders search results, a JSONArray of trainee records, as RecyclerView rows showing photo,
 * name, module, training duration and result. Each bind clears the row, fills whatever parses, and
 * then loads the photograph through AppUtils.load_image. Tapping a row replaces
 * MainActivity.fragContainer with Search_detail_frag, passing that record's JSON text, and the
 * transaction goes on the back stack. The Activity sits in a static field shared by every
 * instance, and each new adapter overwrites it.
 */
package com.cymevan.karamtraining.Adapters;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.constants.AppUtils;
import com.cymevan.karamtraining.fragments.Search_detail_frag;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search_list_adapter extends RecyclerView.Adapter<Search_list_adapter.ViewHolder> {
    /**
     * The click handlers read this field at tap time, so they use the activity of the most
     * recently built adapter.
     */
    public static Activity context;
    JSONArray resultArray;
    /**
     * Both dates must follow the dd-MM-yyyy pattern. SimpleDateFormat is lenient by default, so
     * out-of-range day or month numbers roll over instead of failing.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * A single field serves all binds, so it is reset at the start of each one.
     */
    String thumb;


    public Search_list_adapter(Activity context, JSONArray searchArray) {
        Search_list_adapter.context = context;
        resultArray = searchArray;
    }

    public void addData(JSONArray resultArray) {
        // No redraw is triggered; the caller has to notify the adapter.
        this.resultArray = resultArray;
    }

    @Override
    public int getItemCount() {
        return resultArray != null ? resultArray.length()
                : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions.
        return position;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Reset per bind, so a row whose object, a field or a date fails does not reuse the
        // previous row's image or text.
        thumb = "";
        holder.name_tv.setText("");
        holder.modul_tv.setText("");
        holder.frm_dat_tv.setText("");
        holder.rslt_tv.setText("");
        try {
            JSONObject jsonObject = resultArray.getJSONObject(position);
            // The photograph is read first, so a record without it stops here and leaves all text
            // blank.
            thumb = jsonObject.getString("photograph");
            holder.name_tv.setText(jsonObject.getString("trainee_name"));
            holder.modul_tv.setText("Module : " + jsonObject.getString("training_module"));
            Date d1 = dateFormat.parse(jsonObject.getString("date_from"));
            Date d2 = dateFormat.parse(jsonObject.getString("date_to"));
            long diff = d2.getTime() - d1.getTime();
            // The millisecond difference is divided by a day as a double and rounded, so a
            // one-hour clock shift still gives whole days. From the 1st to the 3rd of a month
            // gives 2.
            int days = (int) Math.round(diff / (1000 * 60 * 60 * 24.0));
            // One is added so both end days count, so 2 shows as "for 3 Day".
            holder.frm_dat_tv.setText("Training Duration : From " + jsonObject.getString("date_from")
                    + " for " + (days + 1) + " Day");
            holder.rslt_tv.setText("Training Result : " + jsonObject.getString("result_status"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // This runs even after a failed record, with whatever value thumb holds at that point.
        AppUtils.load_image(thumb, holder.thumbnail);


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                Search_detail_frag frag = null;
                try {
                    // The array is read at tap time, so if addData has swapped it the position
                    // indexes the new array, and an out-of-range index only prints the exception.
                    b.putString("data", resultArray.get(position).toString());
                    frag = new Search_detail_frag();
                    frag.setArguments(b);
                    // The transaction goes through even after the activity has saved its state, at
                    // the risk of being lost if the activity is recreated.
                    context.getFragmentManager().beginTransaction().replace(MainActivity.fragContainer, frag)
                            .addToBackStack(null).commitAllowingStateLoss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_list_item, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        public TextView name_tv, modul_tv, frm_dat_tv, rslt_tv;

        public ViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.thum_img);
            name_tv = (TextView) itemView.findViewById(R.id.name_tv);
            modul_tv = (TextView) itemView.findViewById(R.id.modul_tv);
            frm_dat_tv = (TextView) itemView.findViewById(R.id.frm_dt_tv);
            rslt_tv = (TextView) itemView.findViewById(R.id.rslt_tv);
        }
    }

}
