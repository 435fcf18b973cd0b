/*
 * Lists the user's documents from the server. The views and the progress dialog are static, so the
 * static getPdfReport can refill the list from another class with only a Context. Each load builds
 * a new DocListAdapter that is handed the same dialog, and the empty-list text shows the server's
 * message whenever no documents came back. Tapping a row asks MainActivity to open that document's
 * file.
 */
package com.belbetix.fusefm.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.belbetix.fusefm.Encrypt_Decrypt;
import com.belbetix.fusefm.MainActivity;
import com.belbetix.fusefm.Modal.Gallery_model;
import com.belbetix.fusefm.R;
import com.belbetix.fusefm.Utils.URLs;
import com.belbetix.fusefm.adapter.DocListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's documents and form messages; a row opens its file, DocListAdapter reads feedback and deletes.
 */
public class MyDocsFragment extends Fragment {
    /**
     * Static so getPdfReport can reach the views of the screen currently shown.
     */
    private static ListView docs_list;
    private static TextView text_nodata;
    private static ProgressDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_docs, container, false);
        docs_list = view.findViewById(R.id.docs_list);
        text_nodata = view.findViewById(R.id.text_nodata);
        // Reset on each view creation, so the first load makes a dialog for the current context.
        dialog = null;
        docs_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The file's URL is BASE_URL plus "/" plus the document's relative url, and its
                // title goes along.
                Gallery_model item = (Gallery_model) parent.getItemAtPosition(position);
                ((MainActivity) getActivity()).appendUrlForPdf(URLs.BASE_URL + "/" + item.getPdf_url(),
                        item.getFile_title(), getActivity());
            }
        });
        getPdfReport(getActivity());
        return view;
    }

    /** Loads the user's documents into the list (again after a delete). */
    public static void getPdfReport(final Context context) {
        // The user's id is part of the query, followed by the token.
        String userId = context.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("user_id", "");
        String encryptKey = Encrypt_Decrypt.encrypt("SIGNIN_ENC|" + URLs.Timestamps(), URLs.KEY, URLs.IV);
        // The first call creates the dialog, and later calls such as a reload after a delete show
        // the same one again.
        if (dialog == null) {
            dialog = ProgressDialog.show(context, null, "Please wait ...", true);
        } else {
            dialog.show();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                URLs.getBaseUrl() + URLs.getDocList + userId + "&access_token=" + encryptKey, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dialog.dismiss();
                        try {
                            ArrayList<Gallery_model> docs = new ArrayList<>();
                            // Any success value other than 1 leaves docs empty, so the list is
                            // cleared and the empty-state text appears.
                            if (response.getInt("success") == 1) {
                                JSONArray jsonArray = response.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject doc = jsonArray.getJSONObject(i);
                                    Gallery_model model = new Gallery_model();
                                    model.setPdfReport_id(doc.getString("id"));
                                    model.setFile_title(doc.getString("title"));
                                    model.setPdf_url(doc.getString("url"));
                                    model.setCreated_date(doc.getString("created"));
                                    model.setIcon_gallery(doc.getString("icon"));
                                    model.setFeedback_type(doc.getString("feedback_type"));
                                    model.setFeedback_message(doc.getString("feedback_message"));
                                    docs.add(model);
                                }
                            }
                            // A new adapter is built on each load, and it receives the dialog so
                            // it can show it while it works.
                            docs_list.setAdapter(new DocListAdapter(context, docs, dialog));
                            text_nodata.setVisibility(docs.isEmpty() ? View.VISIBLE : View.GONE);
                            // The server's message is always set, but it is only visible when the
                            // list is empty.
                            text_nodata.setText(response.getString("message"));
                        } catch (Exception e) {
                            Log.i("Exception", "Exception from getPdfReport " + e);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        Log.i("Error", "Exception from getPdfReport " + error);
                    }
                });
        // A new request queue is created for this request, separate from the AppController queue
        // the other screens use.
        Volley.newRequestQueue(context).add(request);
    }
}
