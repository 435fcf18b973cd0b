/*
 * Sends a song request form to the server as a POST with form fields. On a click the handler
 * checks that the song field is filled. It then collects all four fields and the shop id, builds a
 * time-based access token and queues the request on the app's shared Volley queue. The server's
 * JSON message is toasted, a success of 1 empties the form, and a transport error is toasted as
 * its text.
 */
package com.belbetix.fusefm.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.belbetix.fusefm.Encrypt_Decrypt;
import com.belbetix.fusefm.R;
import com.belbetix.fusefm.Utils.URLs;
import com.belbetix.fusefm.Volley.AppController;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A song request to the station: name, song, artist and a message. The server's answer is shown; a sent request
 * clears the form.
 */
public class SongRequestFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_song_request, container, false);
        // The shop id is read once, when the view is built, and reused by every send from this
        // view.
        final String shop_id = getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE).getString("shop_id", "");
        // fields and names are parallel arrays: names[i] is the form field name sent for
        // fields[i], so index 1 is the song.
        final EditText[] fields = {v.findViewById(R.id.et_name), v.findViewById(R.id.et_song),
                v.findViewById(R.id.et_artist), v.findViewById(R.id.et_message)};
        final String[] names = {"name", "song", "artist", "message"};
        v.findViewById(R.id.btn_request).setOnClickListener(view -> {
            // Only the song is required; name, artist and message may go out empty. Because the
            // text is trimmed, a song of only spaces counts as empty.
            if (fields[1].getText().toString().trim().equals("")) {
                Toast.makeText(getActivity(), R.string.enter_song, Toast.LENGTH_SHORT).show();
                return;
            }
            final Map<String, String> params = new HashMap<>();
            params.put("shop_id", shop_id);
            for (int i = 0; i < fields.length; i++) {
                params.put(names[i], fields[i].getText().toString().trim());
            }
            // The token encrypts a fixed prefix with the current time in seconds, so each send
            // builds a new one.
            String encryptKey = Encrypt_Decrypt.encrypt("SIGNIN_ENC|" + URLs.Timestamps(), URLs.KEY, URLs.IV);
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    URLs.getBaseUrl() + URLs.SONG_REQUEST() + "?access_token=" + encryptKey,
                    response -> {
                        try {
                            JSONObject object = new JSONObject(response);
                            Toast.makeText(getActivity(), object.getString("message"), Toast.LENGTH_SHORT).show();
                            // A reply without "message" or "success" throws JSONException, which
                            // is only printed. The form is left as it is in that case.
                            if (object.getInt("success") == 1) {
                                for (EditText field : fields) {
                                    field.setText("");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    },
                    error -> Toast.makeText(getActivity(), String.valueOf(error), Toast.LENGTH_LONG).show()) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls this to build the form body, and the map was filled at click
                    // time, so edits made after the tap don't change this request.
                    return params;
                }
            };
            // The tag names this screen's requests in the shared queue.
            AppController.getInstance().addToRequestQueue(strReq, "SongRequestFragment");
        });
        return v;
    }
}
