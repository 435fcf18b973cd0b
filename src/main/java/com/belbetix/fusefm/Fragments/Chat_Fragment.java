/*
 * Shows the logged-in user's messages with the station and sends new ones. Both the list load and
 * the send go through post, which adds user_id and a fresh access token, sends a form POST, and
 * passes only replies with success 1 on to a Reply callback. A sent message clears the box and
 * reloads the list.
 */
package com.belbetix.fusefm.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.belbetix.fusefm.Encrypt_Decrypt;
import com.belbetix.fusefm.R;
import com.belbetix.fusefm.Utils.URLs;
import com.belbetix.fusefm.Volley.AppController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The logged-in user's messages with the station, kept by the server; a new message is sent and the list reloaded.
 */
public class Chat_Fragment extends Fragment {
    private ArrayAdapter<String> adapter;
    private EditText et_message;
    /**
     * Read once when the view is created; user_id goes with every post, and shop_name labels the
     * station's messages.
     */
    private String user_id, shop_name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_chat, container, false);
        SharedPreferences preferences = getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        shop_name = preferences.getString("shop_name", "");
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) v.findViewById(R.id.chat_list)).setAdapter(adapter);
        et_message = v.findViewById(R.id.et_message);
        v.findViewById(R.id.btn_send).setOnClickListener(view -> {
            // Surrounding spaces are trimmed, so a blank message shows a hint and sends nothing.
            String message = et_message.getText().toString().trim();
            if (message.equals("")) {
                Toast.makeText(getActivity(), R.string.enter_message, Toast.LENGTH_SHORT).show();
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("message", message);
            post(URLs.SEND_CHAT(), params, object -> {
                // The box is cleared and the list reloaded only after the server reports success.
                et_message.setText("");
                loadMessages();
            });
        });
        loadMessages();
        return v;
    }

    /**
     * Replaces the whole list with the server's, and a sender of "user" is shown with the
     * R.string.me label.
     */
    private void loadMessages() {
        post(URLs.CHAT_LIST(), new HashMap<>(), object -> {
            JSONArray result = object.getJSONArray("result");
            // Clearing happens inside the success callback, so a failed load keeps the old list.
            adapter.clear();
            for (int i = 0; i < result.length(); i++) {
                JSONObject message = result.getJSONObject(i);
                String sender = message.getString("sender").equals("user") ? getString(R.string.me) : shop_name;
                adapter.add(sender + ": " + message.getString("message"));
            }
        });
    }

    /**
     * Lets a callback throw JSONException, which post catches and prints.
     */
    private interface Reply {
        void onSuccess(JSONObject object) throws JSONException;
    }

    /** Posts the user's id and params; a reply with success 1 goes on to the handler, any other is told. */
    private void post(String endpoint, final Map<String, String> params, final Reply reply) {
        // The caller's own map gets user_id added and is then returned as the form body.
        params.put("user_id", user_id);
        String encryptKey = Encrypt_Decrypt.encrypt("SIGNIN_ENC|" + URLs.Timestamps(), URLs.KEY, URLs.IV);
        StringRequest strReq = new StringRequest(Request.Method.POST, URLs.getBaseUrl() + endpoint + "?access_token=" + encryptKey,
                response -> {
                    try {
                        JSONObject object = new JSONObject(response);
                        // Any success value other than 1 shows the server's message instead of
                        // calling the callback.
                        if (object.getInt("success") == 1) {
                            reply.onSuccess(object);
                        } else {
                            Toast.makeText(getActivity(), object.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> Toast.makeText(getActivity(), String.valueOf(error), Toast.LENGTH_LONG).show()) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "Chat_Fragment");
    }
}
