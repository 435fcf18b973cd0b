/*
 * Shows the media items of one feed in a grid and lets the user open an item, add media, or leave
 * the feed. onCreate reads the signed-in user and shop from the "Login" preferences and the feed
 * id, title and type from the launching intent, then wires the click handlers. Each onResume
 * reloads the list from the server, so items added or changed on other screens show up on return.
 * Both server calls put an access token in the URL. The token is built by encrypting a timestamped
 * string just before the call, and both calls share the one dialog field for their progress
 * spinner.
 */
package com.belbetix.fusefm.Fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.belbetix.fusefm.Encrypt_Decrypt;
import com.belbetix.fusefm.Modal.Gallery_model;
import com.belbetix.fusefm.R;
import com.belbetix.fusefm.Utils.URLs;
import com.belbetix.fusefm.Volley.AppController;
import com.belbetix.fusefm.adapter.ImageAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sub_feed extends AppCompatActivity {
    private GridView gridView;
    private ImageAdapter adapter;
    private TextView noitem_text,leave_feed,center_title,add_image;
    private Button leave,cancel;
    private Dialog dialog;
    private RelativeLayout header1;
    String user_id,encryptKey,galleryId,galleryAdmin,shop_id,gallery_admin_id,file_type,feed_type;
    SharedPreferences prefs;
    public ArrayList<Gallery_model> image_list;
    private ImageView thumbnailView;
    private ProgressDialog pDialog;
    String header;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_feed);
        gridView = findViewById(R.id.grid_view);
        leave_feed=findViewById(R.id.leave_feed);
        center_title=findViewById(R.id.center_title);
        add_image=findViewById(R.id.add_image);
        noitem_text=findViewById(R.id.noitem_text);
        prefs = getSharedPreferences("Login", MODE_PRIVATE);
        user_id = prefs.getString("user_id", "");
        shop_id = prefs.getString("shop_id", "");
        gallery_admin_id = getIntent().getStringExtra("galleryAdminId");
        galleryId = getIntent().getStringExtra("id");
        header = getIntent().getStringExtra("title");
        feed_type = getIntent().getStringExtra("feed_type");
        galleryAdmin=prefs.getString("gallery_admin","");
        header1=findViewById(R.id.header1);
        center_title.setText(header);
        // Only feed type "1" offers the leave option. The extra must be present, because calling
        // equalsIgnoreCase on a missing (null) extra throws.
        if (feed_type.equalsIgnoreCase("1")) {
            leave_feed.setVisibility(View.VISIBLE);
        } else {
            leave_feed.setVisibility(View.INVISIBLE);
        }
        // Only the feed's admin can add media: the signed-in user id must match the admin id
        // passed in the intent, compared without regard to case.
        if (user_id.equalsIgnoreCase(gallery_admin_id)) {
            add_image.setVisibility(View.VISIBLE);
            add_image.setEnabled(true);
        } else {
            add_image.setVisibility(View.INVISIBLE);
            add_image.setEnabled(false);
        }
        header1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        add_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Sub_feed.this, Add_Image.class);
                i.putExtra("galleryId", galleryId);
                startActivity(i);

            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // The grid's adapter holds Gallery_model objects, so the clicked cell's item can
                // be cast straight back. Its fields are copied into extras for the detail screen.
                Gallery_model item = (Gallery_model) parent.getItemAtPosition(position);
                Intent intent = new Intent(Sub_feed.this, Detail_image_Feed.class);
                intent.putExtra("imageUrl", item.getImage_url());
                intent.putExtra("Count", item.getLiked_count());
                intent.putExtra("galleryId", item.getUserid_galley());
                intent.putExtra("imageId", item.getId_gallery());
                intent.putExtra("id", galleryId);
                intent.putExtra("header", header);
                intent.putExtra("userName", item.getUsername_galley());
                intent.putExtra("createdDate", item.getCreated_date());
                intent.putExtra("userId", item.getUserid_galley());
                intent.putExtra("profilePic", item.getProfile_pic());
                intent.putExtra("description", item.getDes_gallery());
                intent.putExtra("data", item.getData());//video url to display video
                intent.putExtra("type", item.getType());

                // The whole current list and the clicked index are also saved as JSON in the
                // "Login" preferences. commit writes them at once, before the next activity
                // starts, so the saved copy matches the grid the user tapped.
                Gson gson = new Gson();
                String json = gson.toJson(image_list);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("image_list", json);
                editor.putInt("position", position);
                editor.commit();
                startActivity(intent);
            }
        });

        leave_feed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(Sub_feed.this);
                dialog.setContentView(R.layout.dialog_leave_feed);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                leave = dialog.findViewById(R.id.leave);
                cancel = dialog.findViewById(R.id.cancel);
                leave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Encrypt Secret Key
                        String getTimeStamp = URLs.Timestamps();
                        String secretKeys = "SIGNIN_ENC|" + getTimeStamp ;
                        encryptKey= Encrypt_Decrypt.encrypt(secretKeys, URLs.KEY,URLs.IV);
                        LeaveGallery();
                        dialog.dismiss();

                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and after every return to this screen, so the grid always reflects
        // the server's current list.
        GalleryImageListing(this,shop_id,user_id,galleryId);
    }

    /**
     * MEDIA LIST (IMAGES/LINKS/AUDIO) IS DISPLAYED IN THE ADAPTER
     *
     * @param context - getting the activity reference
     * @param shopId  -SHOPID FROM THE SHARED PREFERENCE
     * @param userId  -USER ID FROM SHARED PREFERENCE
     * @param galleryId - defining each listed  feed
     */
    private void GalleryImageListing(Context context,String shopId,String userId,String galleryId) {

        // The token is rebuilt on every load, so each request carries the current timestamp.
        String getTimeStamp = URLs.Timestamps();
        String secretKeyss = "SIGNIN_ENC|" + getTimeStamp ;
        encryptKey= Encrypt_Decrypt.encrypt(secretKeyss, URLs.KEY,URLs.IV);
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        // Stored in the shared dialog field. Every callback below dismisses whatever dialog the
        // field holds when it runs.
        dialog=ProgressDialog.show(context, null, "Please wait ...", true);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, URLs.getBaseUrl() + URLs.GALLERY_IMAGE_LIST_V2() + "?shop_id=" + shopId
                + "&gallery_id=" + galleryId + "&user_id=" + userId + "&access_token=" + encryptKey,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("Responce", "listimage: "+response);
                try {
                   // The response must contain both "success" and "messgae". If either key is
                   // missing, getString or getInt throws, the catch below only closes the spinner,
                   // and the grid keeps its old contents.
                   int success= response.getInt("success");
                   String messgae= response.getString("messgae");
                   // A new list is built for every response, so a reload replaces the old items
                   // instead of adding to them.
                   image_list = new ArrayList<Gallery_model>();
                    if(success==1){
                        if(response.has("data")){
                            JSONArray image_array = response.getJSONArray("data");
                            for(int i=0;i<image_array.length();i++){
                                Gallery_model image = new Gallery_model();
                                // Every listed key must exist in each element. For example, an
                                // element with no "type" key throws at its line, and the whole
                                // response is then dropped through the catch.
                                image.setId_gallery(image_array.getJSONObject(i).getString("id"));//media id..
                                image.setDes_gallery(image_array.getJSONObject(i).getString("description"));//media description...
                                image.setImage_url(image_array.getJSONObject(i).getString("url"));//media url or video file path
                                image.setData(image_array.getJSONObject(i).getString("data"));//link video url to display it in webview.
                                image.setProfile_pic(image_array.getJSONObject(i).getString("profile_pic"));
                                image.setUserid_galley(image_array.getJSONObject(i).getString("user_id"));
                                image.setUsername_galley(image_array.getJSONObject(i).getString("user_name"));
                                image.setCreated_date(image_array.getJSONObject(i).getString("created"));
                                image.setLiked_count(image_array.getJSONObject(i).getString("like_count"));
                                image.setLiked(image_array.getJSONObject(i).getInt("liked"));
                                image.setType(image_array.getJSONObject(i).getString("type"));
                                image_list.add(image);

                            }
                            // When success is 1 but "data" is missing or empty, the adapter is
                            // left as it was and the empty-state text keeps its previous
                            // visibility.
                            if(image_list!=null&&image_list.size()>0){
                                adapter=new ImageAdapter(Sub_feed.this,image_list);
                                gridView.setAdapter(adapter);
                                noitem_text.setVisibility(View.INVISIBLE);
                            }
                        }
                        if(dialog.isShowing()){
                            dialog.dismiss();
                        }

                    }else{
                        if(dialog.isShowing()){
                            dialog.dismiss();
                        }
                        image_list.clear();
                        adapter=new ImageAdapter(Sub_feed.this,image_list);
                        gridView.setAdapter(adapter);
                        noitem_text.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e){
                    Log.i("Exception", "Exception from Getgalleryimage List" + e.toString());
                    if(dialog.isShowing()){
                        dialog.dismiss();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
               if (dialog.isShowing()){
                   dialog.dismiss();
               }
                Log.i("Error", "Exception from Getgalleryimage List" + error );
            }
        }) {

            /**
             * No extra request headers are sent.
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError{
                HashMap<String, String> headers = new HashMap<String, String>();
                return headers;
            }

        };
        // Clearing the whole Volley cache first means this GET is not answered from a stored copy,
        // so the list is always fetched fresh.
        requestQueue.getCache().clear();
        requestQueue.add(jsObjRequest);

    }

    /**
     * LEAVE GALLERY BY CLICKING LEAVE OPTION... on SUBGALLERY ACTIVITY
     */
    private void LeaveGallery() {

        // Assumes encryptKey was set by the leave button just before this call.
        dialog = ProgressDialog.show(Sub_feed.this, null, "Please wait ...", true);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URLs.getBaseUrl() + URLs.LEAVE_GALLERY() + "?access_token=" + encryptKey, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jObj = new JSONObject(response);
                    Log.v("join", "leave_response" + response);
                    int success = jObj.getInt("success");
                    // On success the message is shown and the activity closes, returning the user
                    // to the previous screen. On failure the message is shown and the user stays
                    // here.
                    if (success == 1) {

                        Toast.makeText(Sub_feed.this, "" + jObj.getString("message"), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        finish();
                    } else {
                        Toast.makeText(Sub_feed.this, "" + jObj.getString("message"), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.v("join", "leave_response exce" + e.toString());
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Sub_feed.this, error.toString(), Toast.LENGTH_LONG).show();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            /**
             * Passing the form parameters
             */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                SharedPreferences prefs = getSharedPreferences("Login", MODE_PRIVATE);
                user_id = prefs.getString("user_id", "");
                shop_id = prefs.getString("shop_id", "");
                params.put("shop_id", shop_id);
                params.put("user_id", user_id);
                params.put("gallery_id", galleryId);


                return params;
            }

        };
        // Adding request to request queue

        AppController.getInstance().addToRequestQueue(strReq, "leave_feed");
        // Drops any cache entry stored under the bare endpoint path right after queuing the
        // request.
        AppController.getInstance().getRequestQueue().getCache().remove(URLs.LEAVE_GALLERY());

    }

}
