/*
 * Collects an email, name, company and phone number and sends them as one GET request to the
 * address held in Home_fragment.dwnlod_url. The submit tap checks the fields in a fixed order and
 * reports only the first problem. Once all pass, it appends each value URL-encoded, together with
 * MainActivity.user_id, and calls make_request. A reply whose code is 200 shows its message and
 * leaves the screen, and any other code shows the message and keeps the form open.
 */
package com.cymevan.karamtraining.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cymevan.karamtraining.MainActivity;
import com.cymevan.karamtraining.Network_Services.Karam_Main_Request;
import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.constants.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Download_request_frag extends Fragment {
    View view;
    String url;
    EditText emailEdt,phoneEdt,companyEdt,nameEdt;
    TextView submitButton;

    private void bindViews(View v) {
        submitButton = (TextView) v.findViewById(R.id.sbmt_btn);
        emailEdt = (EditText) v.findViewById(R.id.email_edt);
        phoneEdt = (EditText) v.findViewById(R.id.phon_edt);
        companyEdt = (EditText) v.findViewById(R.id.cmpny_edt);
        nameEdt =(EditText)v.findViewById(R.id.name_edt);
    }

    public static boolean isEmailValid(String email) {
        boolean isValid = false;
        // Accepts word characters, dots and hyphens before the @, then one or more labels each
        // ending in a dot, then two to four letters in any case. A dotted domain ending in a
        // two-letter code passes, while a domain with no dot, or one ending in six letters, fails.
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        CharSequence inputStr = email;
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    // URL-encodes a user-entered value so it cannot add or override query parameters
    private static String encodeParam(String value) {
        // UTF-8 is a charset every Java platform must support, so the fallback to the raw value is
        // not expected to run; spaces come out as +.
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public void make_request(String url) {
        new Karam_Main_Request(getActivity()).make_get_request(url, new Karam_Main_Request.ResponseListener() {
            @Override
            public void onError(String error) {
                // Failures are only logged, so the form stays as it was with no message shown.
                Log.e("error", error + "");
            }
            @Override
            public void onResponse(String response) {
                // The user may have left this screen; its answer then has nowhere to show.
                if (getActivity() == null) {
                    return;
                }
                try {
                    Object json = new JSONTokener(response).nextValue();
                    if (json instanceof JSONObject) {
                        JSONObject jsonObject = new JSONObject(response);
                        // A reply without code or message throws and is only printed, so nothing
                        // is shown.
                        if (jsonObject.getString("code").equals("200")) {
                            AppUtils.snack_bar_show(getActivity(), jsonObject.getString("message"));
                            getActivity().onBackPressed();
                        } else {
                            AppUtils.snack_bar_show(getActivity(), jsonObject.getString("message"));
                        }
                        Log.e("response1", " is data  " + jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once and kept, so the submit listener is attached only on the first inflate.
        if (view == null) {
            view = inflater.inflate(R.layout.download_request_lay, container, false);
            bindViews(view);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the email gets an inline error. The other fields are tested only
                    // against the empty string, so a value made of spaces passes.
                    if (!isEmailValid(emailEdt.getText().toString())) {
                        AppUtils.snack_bar_show(getActivity(), "Enter a valid Email Address");
                        emailEdt.setError("Invalid Email");
                    } else if (nameEdt.getText().toString().equals("")) {
                        AppUtils.snack_bar_show(getActivity(), "Please enter Name");
                    } else if (companyEdt.getText().toString().equals("")) {
                        AppUtils.snack_bar_show(getActivity(), "Please enter Company Name");
                    } else if (phoneEdt.getText().toString().equals("")) {
                        AppUtils.snack_bar_show(getActivity(), "Please enter Phone Number");
                    } else {
                        url=Home_fragment.dwnlod_url+"&email="+encodeParam(emailEdt.getText().toString())+"&user_id="+MainActivity.user_id+"&company_for_mail="+encodeParam(companyEdt.getText().toString())+"&phone_no="+encodeParam(phoneEdt.getText().toString())+"&name="+encodeParam(nameEdt.getText().toString());
                        // URLEncoder has already turned spaces in the entered values into +, so
                        // this only changes spaces that come from dwnlod_url or user_id.
                        url = url.replace(" ", "%20");
                        Log.e("url "," is valid "+url);
                        make_request(url);
                    }
                }
            });
        }
        return view;
    }
}
