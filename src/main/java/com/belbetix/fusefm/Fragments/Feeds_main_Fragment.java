/*
 * Lists the feeds (galleries) for the stored shop and user, lets the user join a feed by code, and
 * opens Sub_feed for a tapped feed or Create_Feed from the create button. onCreateView reads the
 * login values from the "Login" preferences, hides the create button when gallery_admin is "0",
 * and wires the click listeners. onResume calls GALLERY_LIST, so the list is fetched again each
 * time the fragment resumes. The Join action refreshes encryptKey and calls joincalling, which
 * POSTs the code and, on success, closes the join dialog and fetches the list again. GALLERY_LIST
 * uses its own progress dialog per call, while the join request uses the pDialog field through
 * showDialog and hideDialog.
 */
package com.belbetix.fusefm.Fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.belbetix.fusefm.Drawer.FragmentDrawer;
import com.belbetix.fusefm.Encrypt_Decrypt;
import com.belbetix.fusefm.Modal.Gallery_model;
import com.belbetix.fusefm.R;
import com.belbetix.fusefm.SQLite.SessionManager;
import com.belbetix.fusefm.Utils.URLs;
import com.belbetix.fusefm.Volley.AppController;
import com.belbetix.fusefm.adapter.GalleryList_Adapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Feeds_main_Fragment extends Fragment {
    public FragmentDrawer drawerFragment;
    private ListView gallery_listview;
    private ProgressDialog pDialog;
    private Button create_feed, join_feed,add_image,join,cancel,showevents;
    /**
     * Loaded from preferences in onCreateView; user_id and shop_id are overwritten again from
     * preferences when the join request builds its parameters.
     */
    String user_id,shop_id,name,galleryAdmin,email, username, password, ProfilePic,shop_name;
    /**
     * Static, so one SessionManager is shared by all instances of this fragment; it is reassigned
     * whenever a view is created.
     */
    private static SessionManager session;
    public Toolbar mToolbar;
    private boolean result;
    private GalleryList_Adapter adapter;
    private ArrayList<Gallery_model> gallery_list;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Holds the join dialog created by the latest join_feed tap; the Join and Cancel listeners and
     * joincalling's response listener act on whatever it holds at that moment.
     */
    Dialog dialog ;
    private EditText join_code;
    /**
     * joincalling puts the value set by the latest Join tap into its URL; GALLERY_LIST also
     * overwrites this field.
     */
    String encryptKey;
    private TextView no_newsfeed;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        final View view = inflater.inflate(R.layout.activity_feeds_main_fragment, container, false);
        // Needed so the framework calls onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        System.gc();
        gallery_listview=view.findViewById(R.id.gallery_list);
        no_newsfeed=view.findViewById(R.id.no_newsfeed);
        session = new SessionManager(getActivity());
        mToolbar =  view.findViewById(R.id.toolbar);
        join_feed=view.findViewById(R.id.join_feed);
        create_feed=view.findViewById(R.id.create_feed);

        // Absent keys read as empty strings, and those empty values are sent as-is in the list and
        // join requests.
        prefs = getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE);
        editor = prefs.edit();

        user_id=prefs.getString("user_id", "");
        shop_id=prefs.getString("shop_id", "");
        shop_name=prefs.getString("shop_name", "");
        email =prefs.getString("email", "");
        password =prefs.getString("password", "");
        username = prefs.getString("username", "");
        name = prefs.getString("name", "");
        ProfilePic = prefs.getString("img", "");
        Log.i("Log", "profilr: "+ProfilePic);
        galleryAdmin = prefs.getString("gallery_admin", "");
        Log.i("Log", "Gallery admin: "+galleryAdmin);
        // Only the value "0", compared ignoring case, hides the create button, so an absent key
        // (an empty string) leaves it shown; INVISIBLE keeps the button's space in the layout.
        if (galleryAdmin.equalsIgnoreCase("0")){
            create_feed.setVisibility(View.INVISIBLE);
            create_feed.setEnabled(false);
        }else {
            create_feed.setVisibility(View.VISIBLE);
            create_feed.setEnabled(true);
        }
        gallery_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped feed's id, owner user id (sent as galleryAdminId), title and
                // feed_type are passed to Sub_feed as extras.
                Gallery_model item = (Gallery_model) parent.getItemAtPosition(position);

                Intent intent=new Intent(getActivity(), Sub_feed.class);
                intent.putExtra("id", item.getId_gallery());
                intent.putExtra("galleryAdminId", item.getUserid_galley());
                intent.putExtra("title",item.getTitle_gallery());
                intent.putExtra("feed_type",item.getFeed_type());
                 startActivity(
                        intent);


            }
        });

        // Non-cancelable, so the user cannot dismiss it while a join request is running; it is
        // used only through showDialog and hideDialog.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setCancelable(false);
        pDialog.setMessage("Please wait...");

        session=new SessionManager(getActivity());

        join_feed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each tap builds a new dialog and overwrites the field, so later callbacks act on
                // the newest one.
                dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.alert_dialog);
                // A transparent window background lets the alert_dialog layout's own shape show
                // instead of the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                join = dialog.findViewById(R.id.join);
                cancel = dialog.findViewById(R.id.cancel);
                join_code = dialog.findViewById(R.id.join_code);

                if (join_code == null) {
                    Toast.makeText(getActivity(), "Password required.", Toast.LENGTH_SHORT).show();
                }

               join.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The token is rebuilt at tap time, so each join attempt uses a
                                // fresh timestamp.
                                String timeStamp = URLs.Timestamps();
                                encryptKey = Encrypt_Decrypt.encrypt("SIGNIN_ENC|" + timeStamp, URLs.KEY, URLs.IV);
                                // The entered text is sent unchanged, and an empty code is still
                                // submitted.
                                String join_txt = join_code.getText().toString();
                                joincalling(join_txt);

                            }
                        });

                cancel.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });
                dialog.show();
            }
        });

        create_feed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Create_Feed.class);
                startActivity(intent);


            }
        });
         return view;
    }
    //-----------Toolbar menu-----------------------
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The host's menu must contain menuRemoveContent, because findItem returns null otherwise;
        // the item is made visible each time this fragment's menu is prepared.
        menu.findItem(R.id.menuRemoveContent).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on each resume means returning from Sub_feed or Create_Feed shows an updated
        // list.
        GALLERY_LIST(getActivity());
    }

    //-----------Get all Gallery list---------------------------
    private ArrayList<Gallery_model> GALLERY_LIST(Context context) {
        //encryptkey call here
        String timeStamp = URLs.Timestamps();
        // Fetches the feed list for shop_id and user_id with a fresh token and replaces the
        // adapter when the response is parsed.
        this.encryptKey = Encrypt_Decrypt.encrypt("SIGNIN_ENC|" + timeStamp, URLs.KEY, URLs.IV);
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        // A new progress dialog is created on each call and captured by the listeners; every
        // success, empty, failure, parse-error and network-error path dismisses it.
        ProgressDialog dialogs = ProgressDialog.show(context, null, "Please wait ...", true);

        // shop_id, user_id and the token are concatenated into the query without URL encoding.
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, URLs.getBaseUrl() + (URLs.GALLERY_LIST()+"?shop_id="+shop_id+"&user_id="+user_id+"&access_token="+encryptKey), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("Responce", "list_image: " + response);
                try {
                    gallery_list = new ArrayList<Gallery_model>();
                    if (response.getInt("success") == 1) {

                        // getString and getBoolean throw if any key is missing, so one malformed
                        // item aborts the whole parse; the catch block then only dismisses
                        // progress and the previous adapter stays.
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Gallery_model gallery_model = new Gallery_model();
                            gallery_model.setId_gallery(jsonArray.getJSONObject(i).getString("id"));
                            gallery_model.setTitle_gallery(jsonArray.getJSONObject(i).getString("title"));
                            gallery_model.setDes_gallery(jsonArray.getJSONObject(i).getString("description"));
                            gallery_model.setJoin_code_gallery(jsonArray.getJSONObject(i).getString("join_code"));
                            gallery_model.setFeed_type(jsonArray.getJSONObject(i).getString("feed_type"));
                            gallery_model.setIcon_gallery(jsonArray.getJSONObject(i).getString("icon"));
                            gallery_model.setShopid_gallery(jsonArray.getJSONObject(i).getString("shop_id"));
                            gallery_model.setUserid_galley(jsonArray.getJSONObject(i).getString("user_id"));
                            gallery_model.setUsername_galley(jsonArray.getJSONObject(i).getString("user_name"));
                            gallery_model.setMember_gallery(jsonArray.getJSONObject(i).getString("members"));
                            gallery_model.setPosts_galley(jsonArray.getJSONObject(i).getString("posts"));
                            gallery_model.setCreated_date(jsonArray.getJSONObject(i).getString("created"));
                            gallery_model.setSave_photo(jsonArray.getJSONObject(i).getBoolean("save_photo"));

                            gallery_list.add(gallery_model);
                        }
                        result = true;
                        // A success response with an empty data array only dismisses progress,
                        // leaving the previous list and view visibility unchanged.
                        if (gallery_list.size() > 0) {
                            gallery_listview.setVisibility(View.VISIBLE);
                            no_newsfeed.setVisibility(View.GONE);
                            adapter = new GalleryList_Adapter(getActivity(), gallery_list);
                            gallery_listview.setAdapter(adapter);
                            if(dialogs.isShowing()){
                                dialogs.dismiss();
                            }
                        } else if (dialogs.isShowing()) {
                            dialogs.dismiss();
                        }

                    } else {
                        // When success is not 1, an empty adapter replaces the old list and the
                        // server's message is shown in no_newsfeed.
                        gallery_list.clear();
                        adapter = new GalleryList_Adapter(getActivity(), gallery_list);
                        gallery_listview.setAdapter(adapter);
                        // If "message" is missing, this throws before the dismiss below, and the
                        // catch block closes the dialog instead.
                        String message = response.getString("message");
                        dialogs.dismiss();
                        gallery_listview.setVisibility(View.GONE);
                        no_newsfeed.setVisibility(View.VISIBLE);
                        no_newsfeed.setText(message);
                    }
                } catch (Exception e) {
                    Log.i("Exception", "Exception from GetJob List"+e.toString());
                    if(dialogs.isShowing()){
                        dialogs.dismiss();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(dialogs.isShowing()){
                    dialogs.dismiss();
                }
                Log.i("Error", "Exception from GetJob List"+error);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                return headers;
            }
        };
        // Clearing Volley's whole cache before queueing makes this GET go to the network instead
        // of reusing a cached response.
        requestQueue.getCache().clear();
        requestQueue.add(objectRequest);
        // Returns the field as it is when the request is queued, which is the previous response's
        // list or null on the first call; the listener assigns the new list later.
        return gallery_list;
    }

    /**
     * POSTs the join code with the stored shop and user ids; on a success response it closes the
     * join dialog and fetches the list again.
     */
    private void joincalling(final String join_code){
        showDialog();

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, URLs.getBaseUrl() + URLs.JOIN_FEED()+"?access_token="+encryptKey,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v("join", "join_response1" + response);
                        // Progress is hidden before the detach check, so it closes even if the
                        // fragment has left its activity.
                        hideDialog();
                        // A detached fragment has no activity for toasts or a list fetch, so the
                        // response is dropped.
                        if (getActivity() == null) {
                            return;
                        }

                        try
                        {
                            JSONObject jsonObj = new JSONObject(response);

                            Log.v("join", "join_response" + response);
                            // Both outcomes show the server message and close the join dialog;
                            // only success triggers the list fetch.
                            if (jsonObj.getInt("success") == 1) {
                                Toast.makeText(getActivity(), "" + jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                                GALLERY_LIST(getActivity());
                            } else {
                                Toast.makeText(getActivity(), "" + jsonObj.getString("message"), Toast.LENGTH_SHORT).show();

                                dialog.dismiss();
                            }
                        }
                        catch (JSONException e) {

                            e.printStackTrace();
                            Log.v("join", "join_response2" + e.toString());
                        }



                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideDialog();
                        if (getActivity() != null) {
                            // Shows the VolleyError's string form to the user on network or HTTP
                            // failure.
                            Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
        ) {            @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            HashMap<String, String> headers = new HashMap<String, String>();
            // Declares a form-encoded body, which is the format Volley uses to encode the map
            // returned by getParams.
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            return headers;
        }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

               // Called when Volley builds the request body, so the ids come from preferences at
               // send time; they also overwrite this fragment's fields.
               SharedPreferences  prefs = getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE);
                user_id=prefs.getString("user_id", "");
                shop_id=prefs.getString("shop_id", "");
                Log.v("join", "shop_id" + shop_id);
                Log.v("join", "user_id" + user_id);
                params.put("shop_id", shop_id);
                params.put("user_id", user_id);
                params.put("join_code", join_code);

                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(jsonObjReq, "join_feed");
        AppController.getInstance().getRequestQueue().getCache().remove(URLs.JOIN_FEED());
    }



        //---------Progress Dialog-------------------------------
    private void showDialog() {
        // The isShowing checks keep repeated calls from showing the dialog twice or dismissing one
        // that is already hidden.
        if (!pDialog.isShowing())
            pDialog.show();
    }
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
    //-----------------Async task to call Service-----------------------------------------
    private class AsyncTaskRunner extends AsyncTask<String, Void, ArrayList<Gallery_model>> {
        ProgressDialog progressDialog;
        private Context context;
        private String resp;
        public AsyncTaskRunner(Context context) {
            this.context = context;
        }
        @Override
        protected void onPreExecute() {

            // Stores a ProgressDialog in the shared dialog field, replacing any join dialog
            // reference held there.
            dialog = ProgressDialog.show(context, null, "Please wait ...", true);

        }

        @Override
        protected ArrayList<Gallery_model> doInBackground(String... param) {

            return GALLERY_LIST(getContext());

        }

        @Override
        protected void onPostExecute(ArrayList<Gallery_model> result) {
            if(dialog.isShowing()){
                dialog.dismiss();
            }

        }
    }
}
