/*
 * Creates a feed from the form: tapping the create button sends title, description, feed type and
 * join code together with the stored shop_id and user_id as a form POST. A progress dialog covers
 * the request, and a reply with success 1 closes the screen, while any other reply only shows its
 * message.
 */
package com.belbetix.fusefm.Fragments;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belbetix.fusefm.Encrypt_Decrypt;
import com.belbetix.fusefm.R;
import com.belbetix.fusefm.Utils.URLs;
import com.belbetix.fusefm.Volley.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a feed: title, description, private or public, and the code that joins a private one.
 */
public class Create_Feed extends AppCompatActivity {
    /**
     * The form fields, which are read when Volley asks for the request body.
     */
    private EditText title, description, join_code;
    private CheckBox private_feed;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_feed);
        title = findViewById(R.id.feed_title);
        description = findViewById(R.id.feed_description);
        join_code = findViewById(R.id.join_code);
        private_feed = findViewById(R.id.private_feed);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        // The header acts as a back button and closes the screen without sending anything.
        findViewById(R.id.header1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button create = findViewById(R.id.create);
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createFeed();
            }
        });
    }

    /**
     * Sends one POST for each tap; the token is built for each request from a fixed prefix and
     * URLs.Timestamps().
     */
    private void createFeed() {
        pDialog.show();
        String encryptKey = Encrypt_Decrypt.encrypt("SIGNIN_ENC|" + URLs.Timestamps(), URLs.KEY, URLs.IV);
        StringRequest request = new StringRequest(Request.Method.POST,
                URLs.getBaseUrl() + URLs.CREATE_FEED() + "?access_token=" + encryptKey,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed before the reply is parsed, so a malformed reply
                        // still clears it.
                        pDialog.dismiss();
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            Toast.makeText(Create_Feed.this, jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                            // The server's message is shown in every case, and only success 1
                            // closes the screen, so the form stays filled on failure.
                            if (jsonObj.getInt("success") == 1) {
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        Toast.makeText(Create_Feed.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the body, so the values are those in the
                // fields at send time.
                SharedPreferences prefs = getSharedPreferences("Login", MODE_PRIVATE);
                Map<String, String> params = new HashMap<>();
                params.put("shop_id", prefs.getString("shop_id", ""));
                params.put("user_id", prefs.getString("user_id", ""));
                params.put("title", title.getText().toString());
                params.put("description", description.getText().toString());
                // The checkbox is sent as "1" when private is checked and "0" otherwise.
                params.put("feed_type", private_feed.isChecked() ? "1" : "0");
                // The join code is sent even for a public feed, and may be empty.
                params.put("join_code", join_code.getText().toString());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request, "create_feed");
    }
}
