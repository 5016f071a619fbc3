/*
 * Sends a password-reset request for the typed email and shows the server's reply. A click on
 * submit reads the field, stops with a toast if it is empty, and otherwise hands the text to
 * forgot_request, which builds a GET URL for Karam_Main_Request; the listener's two callbacks are
 * the only place the outcome is handled.
 */
package com.cymevan.karamtraining;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cymevan.karamtraining.Network_Services.All_Api;
import com.cymevan.karamtraining.Network_Services.Karam_Main_Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the portal to send a password reset to the email given. The "email" extra prefills the field.
 */
public class Forgot_paswrd_Activity extends AppCompatActivity {

    EditText emailEdit;
    Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_paswrd);

        emailEdit = (EditText) findViewById(R.id.frgt_email_edt);
        submitButton = (Button) findViewById(R.id.frgt_sbmt_btn);
        emailEdit.setText(getIntent().getStringExtra("email"));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailEdit.getText().toString();
                // Only an empty field is refused; text of spaces or without an at sign still goes
                // to the server.
                if (email.isEmpty()) {
                    Toast.makeText(Forgot_paswrd_Activity.this, "Enter A Valid Email.", Toast.LENGTH_LONG).show();
                } else {
                    forgot_request(email);
                }
            }
        });
    }

    private void forgot_request(String email) {
        new Karam_Main_Request(this).make_get_request(All_Api.forgot_api + Uri.encode(email), new Karam_Main_Request.ResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.e("response", " is data  " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Shows the server's message field as it is; a reply that is not JSON or lacks
                    // that field ends in the catch below and shows nothing.
                    Toast.makeText(Forgot_paswrd_Activity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // Failures are only logged; the user gets no toast.
                Log.e("error", "" + error);
            }
        });
    }
}
