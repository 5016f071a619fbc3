/*
 * Backs a ListView of training events held in a JSONArray, where fragId is a mode number that
 * decides which row buttons show and where they lead. getView fills a recycled row from one JSON
 * object and stores the object's full text and its trainee list in TextViews kept off the layout.
 * It also puts event_id in the event label's tag, and the click handlers read these values back
 * when tapped. The add button opens a work-activity dialog in mode 1, or else an Add_fragment,
 * Web_view or Class_room_fragment. The view button opens All_list_fragment with the mode plus
 * five, or a Web_view. In mode 2 a trainee-count badge opens a stepper dialog whose OK posts the
 * count and then refreshes the current All_list_fragment.
 */
package com.cymevan.karamtraining.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.Network_Services.Karam_Main_Request;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.constants.AppUtils;
import com.cymevan.karamtraining.fragments.Add_fragment;
import com.cymevan.karamtraining.fragments.All_list_fragment;
import com.cymevan.karamtraining.fragments.Class_room_fragment;
import com.cymevan.karamtraining.fragments.Web_view;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Safety_list_Adapter extends BaseAdapter {
    private Activity activity;
    /**
     * The mode is read by getView and by the click handlers at tap time, and addData can replace
     * it.
     */
    int fragId;
    /**
     * The array must not be null, because getCount calls length on it directly.
     */
    private JSONArray dataArray;

    public Safety_list_Adapter(Activity activity, int fragId, JSONArray data) {
        this.activity = activity;
        this.fragId = fragId;
        dataArray = data;
    }

    /**
     * commitAllowingStateLoss still runs after the activity has saved its state, but the change
     * can be lost if the activity is recreated.
     */
    private void replaceFragment(Fragment fragment) {
        activity.getFragmentManager().beginTransaction().replace(MainActivity.fragContainer, fragment)
                .addToBackStack(null).commitAllowingStateLoss();
    }
    /**
     * The bundle arrives from the add button already holding frag_id and pos_json, and a valid
     * choice adds wrk_activity.
     */
    private void showWorkActivityDialog(final Bundle bundle){
        final View promptView = LayoutInflater.from(activity).inflate(R.layout.work_activity_dialog, null);
        // Create an alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(promptView);
        builder.setTitle("Safety Check Activity");
        builder.setIcon(R.drawable.karam_logo);

        // create the alert dialog and show it
        final AlertDialog dialog = builder.create();
        final Spinner authSpinner = (Spinner) promptView.findViewById(R.id.s_wrk_auth_spnr);
        TextView ok_btn = (TextView) promptView.findViewById(R.id.ok_btn);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Spinner index 0 counts as no choice, and any other index, for example 2, is
                // stored as is.
                if (authSpinner.getSelectedItemPosition() > 0) {
                    bundle.putInt("wrk_activity", authSpinner.getSelectedItemPosition());
                    final Add_fragment add_fragment = new Add_fragment();
                    add_fragment.setArguments(bundle);
                    replaceFragment(add_fragment);
                } else {
                    AppUtils.snack_bar_show(activity, "Please Select a work Activity");
                }
                // The dialog closes in both branches, so after the empty-choice snackbar the user
                // has to tap add again.
                dialog.dismiss();
            }
        });
        dialog.show();
        // This only blocks closing by an outside touch; the dialog stays cancelable by other
        // means.
        dialog.setCanceledOnTouchOutside(false);

    }
    /**
     * No redraw is triggered, so the caller has to call notifyDataSetChanged for the ListView to
     * show the new data.
     */
    public void addData(int frag_id, JSONArray data) {
        fragId = frag_id;
        dataArray = data;
    }

    @Override
    public int getCount() {
        // Each array element is one list row.
        return dataArray.length();

    }

    @Override
    public Object getItem(int position) {
        // If the index is out of range the exception is caught and the Integer 0 is returned
        // instead of a JSON value.
        try {
            return dataArray.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }

    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the id cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row;
        final ViewHolder holder;
        // The holder is built once per row view and reused. row_json and trane_lst are never added
        // to the layout; they only carry per-row strings for the click handlers.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            row = inflater.inflate(R.layout.list_item, parent, false);
            holder.add_trainee_btn = (TextView) row.findViewById(R.id.add_trainee_btn);
            holder.tevent_tv = (TextView) row.findViewById(R.id.tevent_tv);
            holder.clnt_tv = (TextView) row.findViewById(R.id.clnt_tv);
            holder.frm_dat_tv = (TextView) row.findViewById(R.id.frm_dat_tv);
            holder.to_dat_tv = (TextView) row.findViewById(R.id.to_dat_tv);
            holder.trnig_tv = (TextView) row.findViewById(R.id.trnig_tv);
            holder.tranr_tv = (TextView) row.findViewById(R.id.tranr_tv);
            holder.gnratd_tv = (TextView) row.findViewById(R.id.gnratd_tv);
            holder.row_json = new TextView(activity);
            holder.trane_lst = new TextView(activity);
            holder.add_btn = (ImageView) row.findViewById(R.id.add_btn);
            holder.view_btn = (ImageView) row.findViewById(R.id.view_btn);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            row = convertView;
        }

        // view_count stays empty when the object lacks it or the object fails to load. Both the
        // mode-2 check and the mode 3 to 5 switch treat an empty value as zero views.
        String view_count = "";
        try {
            // If the element is not a JSON object this throws, every setText below is skipped, and
            // the recycled row keeps its old text.
            final JSONObject object = dataArray.getJSONObject(position);

            // The whole object is kept as text so the add button can pass it on as pos_json.
            holder.row_json.setText("" + object);
            holder.tevent_tv.setText("Event ID : " + object.optString("kots_id_show"));
            // The label shows kots_id_show, while the tag keeps the raw event_id for the view
            // button.
            holder.tevent_tv.setTag(object.optString("event_id"));
            holder.clnt_tv.setText("Client Name : " + object.optString("client_name"));
            holder.frm_dat_tv.setText("Date From : " + object.optString("from_date"));
            holder.to_dat_tv.setText("Date To : " + object.optString("to_date"));
            holder.trnig_tv.setText("Training Type : " + object.optString("training_type"));
            holder.tranr_tv.setText("Trainer : " + object.optString("trainer"));
            holder.gnratd_tv.setText("Generated By : " + object.optString("generated_by"));
            if (object.has("view_count")) {
                view_count = object.getString("view_count");
            }
            if (object.has("trainee_list")) {
                holder.trane_lst.setText(object.getString("trainee_list"));
            } else {
                holder.trane_lst.setText("");
            }
            // Only mode 2 shows the trainee-count badge.
            if (fragId == 2) {
                if (object.has("no_of_trainee")) {
                    holder.add_trainee_btn.setVisibility(View.VISIBLE);
                    final String traineeCount = object.getString("no_of_trainee");
                    // The count is compared as a string. A non-zero count shows as text on a
                    // transparent background, and "0" shows the add_trainee drawable with no text.
                    if (!traineeCount.equals("0")) {
                        holder.add_trainee_btn.setBackgroundColor(Color.parseColor("#00000000"));
                        holder.add_trainee_btn.setText(traineeCount);
                    } else {
                        holder.add_trainee_btn.setBackgroundResource(R.drawable.add_trainee);
                        holder.add_trainee_btn.setText("");
                    }


                    // Both values must be integer strings; a missing view_count ("") counts as 0.
                    // With view_count 3 and traineeCount 3, the add button is hidden.
                    if ((view_count.equals("") ? 0 : Integer.parseInt(view_count)) >= Integer.parseInt(traineeCount)) {
                        holder.add_btn.setVisibility(View.GONE);
                    } else {
                        holder.add_btn.setVisibility(View.VISIBLE);
                    }
                    // The listener is set again on each bind, so a recycled badge opens the dialog
                    // for its current object and count.
                    holder.add_trainee_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.e("onclick is run","  now");
                            show_dialog1(traineeCount, object);
                        }
                    });
                } else {
                    // A recycled row may still show an earlier event's count and hide its add
                    // button; without a count the row looks as a new one does.
                    holder.add_trainee_btn.setVisibility(View.GONE);
                    holder.add_btn.setVisibility(View.VISIBLE);
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


        // In modes 3 to 5 exactly one of view and add shows. For example, mode 4 with a view_count
        // of "2" shows view and hides add.
        switch (fragId) {
            case 3:
            case 4:
            case 5:
                if (view_count.equals("") || view_count.equals("0")) {
                    holder.view_btn.setVisibility(View.GONE);
                    holder.add_btn.setVisibility(View.VISIBLE);
                } else {
                    holder.view_btn.setVisibility(View.VISIBLE);
                    holder.add_btn.setVisibility(View.GONE);
                }
                break;
            // Mode 6 shows both buttons.
            case 6:
                holder.view_btn.setVisibility(View.VISIBLE);
                holder.add_btn.setVisibility(View.VISIBLE);
                break;
            default:
                holder.view_btn.setVisibility(View.VISIBLE);
                // up to 2 the add button keeps the visibility set above
                if (fragId > 6) {
                    holder.add_btn.setVisibility(View.GONE);
                }
                break;
        }


        // The handler reads row_json at tap time, so it sends the object last bound to this row.
        holder.add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("frag_id", fragId);
                bundle.putString("pos_json", holder.row_json.getText().toString());

                // Mode 1 asks for a work activity first, mode 2 opens Add_fragment, mode 6 opens
                // Web_view, and any other mode opens Class_room_fragment.
                if (fragId == 1) {
                    showWorkActivityDialog(bundle);
                } else {
                    Fragment frag;
                    if (fragId == 2) {
                        frag = new Add_fragment();
                        frag.setArguments(bundle);
                    } else if (fragId == 6) {
                        frag = new Web_view();
                        frag.setArguments(bundle);
                    } else {
                        frag = new Class_room_fragment();
                        frag.setArguments(bundle);
                    }
                    replaceFragment(frag);
                }

            }
        });
        holder.view_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Modes above 5 open All_list_fragment with frag_id raised by five, so mode 6
                // becomes 11, together with the row's trainee list. Lower modes open Web_view with
                // the same frag_id.
                if (fragId > 5) {

                    All_list_fragment allListFragment = new All_list_fragment();
                    Bundle b = new Bundle();
                    b.putInt("frag_id", fragId + 5);
                    b.putString("trainee_list", holder.trane_lst.getText().toString());
                    // The regex drops every character except digits and dots, so a tag of
                    // "EV-12.5" becomes "12.5".
                    b.putString("evnt_id", holder.tevent_tv.getTag().toString().replaceAll("[^\\d.]", ""));
                    allListFragment.setArguments(b);
                    replaceFragment(allListFragment);
                } else {
                    Bundle b = new Bundle();
                    b.putInt("frag_id", fragId);
                    b.putString("event_id", holder.tevent_tv.getTag().toString().replaceAll("[^\\d.]", ""));
                    Web_view frag = new Web_view();
                    frag.setArguments((b));
                    replaceFragment(frag);
                }
            }
        });
        return row;
    }

    /**
     * Called from the mode-2 badge, with the field prefilled with the current count.
     */
    public void show_dialog1(String traineeCount, final JSONObject object) {
        final View promptView = LayoutInflater.from(activity).inflate(R.layout.add_trainee_dialog, null);
        // Create an alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(promptView);
        builder.setTitle("Add Number of Trainee");
        builder.setIcon(R.drawable.karam_logo);

        // create the alert dialog and show it
        final AlertDialog dialog = builder.create();
        TextView decrease_btn = (TextView) promptView.findViewById(R.id.decrease_btn);

        final EditText numberEdt = (EditText) promptView.findViewById(R.id.number_edt);
        numberEdt.setText(traineeCount);
        TextView increase_btn = (TextView) promptView.findViewById(R.id.increase_btn);
        TextView ok_btn = (TextView) promptView.findViewById(R.id.ok_btn);
        TextView cancel_btn = (TextView) promptView.findViewById(R.id.cancel_btn);
        decrease_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String numberStr = numberEdt.getText().toString();
                if (!numberStr.equals("")) {
                    // Text that is not an integer throws NumberFormatException. Stepping down
                    // stops at 0, so 1 goes to 0 and then stays there.
                    int number = Integer.parseInt(numberStr);
                    if (number != 0) {
                        number--;
                        numberEdt.setText(String.valueOf(number));
                    }
                }
            }
        });
        increase_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String numberStr = numberEdt.getText().toString();
                if (!numberStr.equals("")) {
                    int number = Integer.parseInt(numberStr);
                    // Stepping up has no upper limit.
                    number++;
                    numberEdt.setText(String.valueOf(number));
                }
            }
        });
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String numberStr = numberEdt.getText().toString();
                // Empty text keeps the dialog open and shows a snackbar. Otherwise the request is
                // sent and the dialog closes without waiting for the reply.
                if (!numberStr.equals("")) {

                    try {
                        HashMap<String , String> map=new HashMap<>();
                        // If the object has no event_id, the error is only logged, no request is
                        // sent, and the dialog still closes.
                        map.put("event_id",""+object.getString("event_id"));
                        map.put("number_trainee",""+numberEdt.getText().toString());
                        update_trainee(map);
                    } catch (JSONException e) {
                        Log.e("JSONException "," "+e.getMessage());
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                } else {
                    AppUtils.snack_bar_show(activity, "Please enter number of trainee.");
                }
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Plain holder stored in each row's tag, so getView looks up the views only when it inflates a
     * row.
     */
    public static class ViewHolder {
        public TextView tevent_tv;
        public TextView clnt_tv;
        public TextView frm_dat_tv;
        public TextView add_trainee_btn;
        public TextView to_dat_tv;
        public TextView trnig_tv;
        public TextView tranr_tv;
        public TextView gnratd_tv;
        public TextView row_json;
        public TextView trane_lst;
        public ImageView add_btn;
        public ImageView view_btn;
    }

    /**
     * On a JSON object reply, the list that showed the dialog is refreshed with set_frag(2), unless
     * it was closed meanwhile. Replies that are not JSON objects are ignored.
     */
    public void update_trainee(HashMap<String, String> map) {
        // A new request object is created for each update.
        Karam_Main_Request karam_main_request = new Karam_Main_Request(activity);
        // Taken now: by the time the reply comes the user may have opened another screen.
        final All_list_fragment fragment = (All_list_fragment) activity.getFragmentManager().findFragmentById(MainActivity.fragContainer);
        Log.e("dat post ", " " + map);
        // The map is sent as the request's key-value data, and the reply arrives through one of
        // the two callbacks.
        karam_main_request.make_post_request("https://training.example/kots/api/add_number_trainee", map, new Karam_Main_Request.ResponseListener() {
            @Override
            public void onError(String message) {
                Log.e("error", "" + message);
                // Every error shows the same connectivity message, whatever the message says.
                AppUtils.snack_bar_show(activity, "Please Check Your Internet Connection.");
            }

            @Override
            public void onResponse(String response) {
                Log.e("response1", " is data  " + response);
                try {
                    // nextValue only peeks at the reply's top-level type. The reply is then parsed
                    // a second time as an object.
                    Object json1 = new JSONTokener(response).nextValue();
                    if (json1 instanceof JSONObject) {
                        final JSONObject object = new JSONObject(response);
                        if (fragment.getActivity() != null) {
                            // The refresh runs before "message" is read, so a reply without that
                            // key still refreshes the list; the JSONException is only printed and
                            // no snackbar shows.
                            fragment.set_frag(2);
                        }
                        AppUtils.snack_bar_show(activity, object.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
