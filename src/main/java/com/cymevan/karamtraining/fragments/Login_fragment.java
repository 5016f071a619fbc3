/*
 * Logs a user in. The form requires an email, a password and a user type, then posts them to the
 * login endpoint. When the response status is anything other than "0", it records the login in
 * SharedPreferences "preference" and in MainActivity's static fields, then switches to the list
 * fragment. The "remember" checkbox decides whether the email and password are saved for
 * prefilling the form next time. The server's message is shown after every parsed response.
 */
package com.cymevan.karamtraining.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cymevan.karamtraining.Forgot_paswrd_Activity;
import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.Network_Services.Karam_Main_Request;
import com.cymevan.karamtraining.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.HashMap;

public class Login_fragment extends Fragment {

    TextView loginButton, forgotButton;
    EditText emailEdit, passwordEdit;
    Spinner userTypeSpinner;
    View view;
    /**
     * Assigned in onCreateView before any login can be sent; the response handler writes through
     * it.
     */
    SharedPreferences preferences;
    CheckBox rememberCheckBox;

    private void findViews(View view) {
        loginButton = (TextView) view.findViewById(R.id.lgn_btn);
        forgotButton = (TextView) view.findViewById(R.id.fogt_btn);
        emailEdit = (EditText) view.findViewById(R.id.email_edt);
        passwordEdit = (EditText) view.findViewById(R.id.pass_edt);
        userTypeSpinner = (Spinner) view.findViewById(R.id.typ_spnr);
        rememberCheckBox=(CheckBox)view.findViewById(R.id.rmbr_chk);
    }

    /**
     * The response must be a JSON object with "status" and "message". Status "0" means failure,
     * and any other value means success, which also requires "id", "usertype" and "fullname". A
     * missing key throws, the exception is only logged, and no message appears.
     */
    public void login_request(final String email, final String password, String usertype) {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        params.put("usertype", usertype);
        new Karam_Main_Request(getActivity()).make_post_request("https://www.training-portal.example/kots/api/login", params, new Karam_Main_Request.ResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.e("response", " is data  " + response);
                // The user may have left this screen; its answer then has nowhere to show.
                if (getActivity() == null) {
                    return;
                }

                try {
                    Object json = new JSONTokener(response).nextValue();
                    if (json instanceof JSONObject) {
                        JSONObject jsonObject = new JSONObject(response);
                        Log.e("response1", " is data  " + jsonObject);
                        String status = jsonObject.getString("status");
                        String msg = jsonObject.getString("message");
                        Log.e("status", " is " + status);
                        if (!status.equals("0")) {
                            Log.e("error", "" + msg);
                            String usr_id = jsonObject.getString("id");
                            String usr_type = jsonObject.getString("usertype");
                            String usr_name = jsonObject.getString("fullname");
                            // The order matters here. The list fragment is loaded and the login
                            // layout switched on before the static user fields are filled, and
                            // set_user_data() is called last, once the fields and preferences hold
                            // the new user.
                            preferences.edit().putBoolean("LoggedIn",true).apply();

                            MainActivity activity=(MainActivity)getActivity();
                            activity.load_fragment(new All_list_fragment(),2);
                            activity.set_loginlay(true);
                            MainActivity.loggedIn=true;
                            preferences.edit().putString("user_name",usr_name).putString("user_type",usr_type).putString("user_id",usr_id).apply();
                            MainActivity.user_id=usr_id;MainActivity.user_name=usr_name;MainActivity.user_type=usr_type;
                            // When unchecked, stored credentials are overwritten with empty
                            // strings, so the next prefill leaves both fields blank.
                            if (rememberCheckBox.isChecked()){
                               preferences.edit().putString("email",email).putString("password",password).apply();
                            }else {
                                preferences.edit().putString("email","").putString("password","").apply();
                            }
                            activity.set_user_data();
                        }
                        snack_bar_show(view, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onError(String error) {
                Log.e("error", "" + error);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reusing the cached view keeps what was typed and avoids binding the listeners a second
        // time.
        if (view != null) {
            return view;
        }
        view = inflater.inflate(R.layout.login_frg, container, false);

        preferences= getActivity().getSharedPreferences("preference",Context.MODE_PRIVATE);

        findViews(view);

        // Prefills from credentials saved by a remembered login; both are empty when none were
        // saved.
        String email=preferences.getString("email","");
        String password=preferences.getString("password","");
        emailEdit.setText(email);
        passwordEdit.setText(password);

        forgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent forgot_intent=new Intent(getActivity(),Forgot_paswrd_Activity.class);
                forgot_intent.putExtra("email",emailEdit.getText().toString());
                startActivity(forgot_intent);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emailEdit.getText().toString().isEmpty()) {
                    snack_bar_show(view, "Enter A Valid Email.");
                } else if (passwordEdit.getText().toString().isEmpty()) {
                    snack_bar_show(view, "Plese Enter A Password.");
                } else if (userTypeSpinner.getSelectedItemPosition() == 0) {
                    snack_bar_show(view, "Plese Select A User Type.");
                } else {
                    login_request(emailEdit.getText().toString(), passwordEdit.getText().toString(),
                            "" + userTypeSpinner.getSelectedItemPosition());
                }
            }
        });


        return view;
    }

    /**
     * Shows a long snackbar attached to the given view.
     */
    public void snack_bar_show(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }
}
