/*
 * The login button checks the two fields, posts them with Volley next to an encrypted, timestamped
 * access token, and parses the JSON reply on the main thread. A reply with success 1 hands its
 * first result object to loggedIn, which stores nine user fields in the Login prefs and then picks
 * a destination from the fragment's arguments; any other reply shows the server's message.
 */
package com.belbetix.fusefm.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.belbetix.fusefm.Encrypt_Decrypt;
import com.belbetix.fusefm.Fragments.Info_Fragment;
import com.belbetix.fusefm.MainActivity;
import com.belbetix.fusefm.Modal.Food;
import com.belbetix.fusefm.R;
import com.belbetix.fusefm.Utils.URLs;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The login form: a username or email and a password, checked by the server. A login stores the user's details,
 * which start the session, and goes on to what the user asked for: the section of key_value titled page, the
 * submenu item submenu_model, the page alone, or else the Homepage.
 */
public class Log_in extends Fragment {

    private EditText username, password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        username = view.findViewById(R.id.username);
        password = view.findViewById(R.id.password);
        view.findViewById(R.id.login).setOnClickListener(v -> login());
        return view;
    }

    private void login() {
        final MainActivity activity = (MainActivity) requireActivity();
        // Only the username is trimmed: a name of spaces counts as empty, but the password is sent
        // exactly as typed.
        final String name = username.getText().toString().trim();
        final String pass = password.getText().toString();
        if (name.equals("") || pass.equals("")) {
            Toast.makeText(activity, "Please enter username and password", Toast.LENGTH_SHORT).show();
            return;
        }
        final ProgressDialog dialog = ProgressDialog.show(activity, null, "Please wait ...", true);
        // A fresh token for each attempt, since it includes the current timestamp.
        String encryptKey = Encrypt_Decrypt.encrypt("SIGNIN_ENC|" + URLs.Timestamps(), URLs.KEY, URLs.IV);
        StringRequest request = new StringRequest(Request.Method.POST,
                URLs.getBaseUrl() + URLs.LOGIN() + "?access_token=" + encryptKey,
                response -> {
                    dialog.dismiss();
                    try {
                        JSONObject reply = new JSONObject(response);
                        // getInt throws when success is missing, which lands in the catch below:
                        // logged only, with no toast for the user. The dialog is already dismissed
                        // by then.
                        if (reply.getInt("success") == 1) {
                            // Only the first element of result is used; an empty array throws into
                            // the same catch.
                            loggedIn(activity, reply.getJSONArray("result").getJSONObject(0));
                        } else {
                            Toast.makeText(activity, reply.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Log.i("Log", "Exception: " + e);
                    }
                },
                error -> {
                    dialog.dismiss();
                    Toast.makeText(activity, error.toString(), Toast.LENGTH_LONG).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", name);
                params.put("password", pass);
                return params;
            }
        };
        Volley.newRequestQueue(activity).add(request);
    }

    private void loggedIn(MainActivity activity, JSONObject user) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("Login", Context.MODE_PRIVATE).edit();
        for (String key : new String[]{"user_id", "access_token", "member", "email", "password", "username", "name",
                "img", "gallery_admin"}) {
            // optString yields an empty value for a missing key, so a field absent from the reply
            // replaces any earlier stored value.
            editor.putString(key, user.optString(key));
        }
        // commit writes synchronously, so the session is on disk before any navigation below runs.
        editor.commit();

        // With no arguments every lookup below is null, so the user lands on the Homepage.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        Food model = (Food) args.getSerializable("submenu_model");
        String page = args.getString("page");
        String key = args.getString("key_value");
        String token = user.optString("access_token");
        // Checked in order: submenu item, then section key, then page; for example a key and a
        // page together go to validateAccessToken with both.
        if (model != null) {
            // this form was added over the submenu, whose title comes back; the item opens once the token is checked
            activity.getSupportFragmentManager().popBackStack();
            activity.setCustomActionBar(activity.header);
            activity.validateSubmenuAccessToken(model, token,
                    Encrypt_Decrypt.encrypt("SIGNIN_ENC|" + URLs.Timestamps(), URLs.KEY, URLs.IV));
        } else if (key != null) {
            activity.validateAccessToken(token, key, page);
        } else if (page != null) {
            activity.showFragment(page);
        } else {
            activity.replaceFragment(new Info_Fragment(), "Homepage");
        }
    }
}
