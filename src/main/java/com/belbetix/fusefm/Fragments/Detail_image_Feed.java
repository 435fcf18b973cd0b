/*
 * An activity that shows a swipeable pager of gallery images and lets the user like or unlike the
 * current image, view who liked it, and, as the gallery's admin, delete it. onCreate reads login
 * values from the "Login" preferences, the post details from intent extras, and the image list and
 * start index as JSON and an int in those same preferences. It then binds views, builds the pager
 * adapter and syncs the like row for the current page. posi tracks the shown page and feeds every
 * click action. encryptKey is regenerated just before each Volley request, because the request
 * URLs read it when they are built. All requests share one progress dialog field.
 */
package com.belbetix.fusefm.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.belbetix.fusefm.Encrypt_Decrypt;
import com.belbetix.fusefm.Modal.Gallery_model;
import com.belbetix.fusefm.Modal.LikeUser_Model;
import com.belbetix.fusefm.R;
import com.belbetix.fusefm.Utils.URLs;
import com.belbetix.fusefm.Volley.AppController;
import com.belbetix.fusefm.adapter.ShowLikedUser_Adapter;
import com.belbetix.fusefm.adapter.SlideView_Adapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks for three views through one onClick, which tells them apart by reference
 * comparison.
 */
public class Detail_image_Feed extends AppCompatActivity implements View.OnClickListener {

    private ViewPager pager;
    private TextView like_count, like_unlike_txt, liked_username,
            date_of_post, footer_user_name, image_gallery, center_title, des_txt;
    private ImageView like_image, unlike_image, option;
    private CircleImageView like_user_img, footer_userimg;
    private Dialog dialog;
    private ListView listview;
    private SlideView_Adapter adapter;
    /**
     * Deserialized from preferences and then changed in place by like responses, so paging back to
     * an image shows its updated count and liked state.
     */
    ArrayList<Gallery_model> imageList;
    private String header;
    private int count;
    String userName, profilePic;
    /**
     * Index of the page shown in the pager. It starts from the "position" preference and is
     * updated on every page selection.
     */
    Integer posi;
    private boolean showuserLisr = false;
    String encryptKey, userId;
    private RelativeLayout header1;
    /**
     * like_unlike_ope holds the operation the like button will send next, either "like" or
     * "unlike". showCurrentView sets it, and a successful like response flips it.
     */
    String like_unlike_ope, shop_id, CountString, createdDate, imageUrl, galleryAdmin, galleryAdminId;
    private String galleryId;

    /**
     * Gives adapter a non-null placeholder before onCreate runs; initialization replaces it with
     * the real pager adapter.
     */
    public Detail_image_Feed() {
        adapter = new SlideView_Adapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_image__feed);


        SharedPreferences sharedPreferences = getSharedPreferences("Login", MODE_PRIVATE);
        shop_id = sharedPreferences.getString("shop_id", "");
        userId = sharedPreferences.getString("user_id", "");
        Log.i("login", "user_id" + userId);
        createdDate = getIntent().getStringExtra("createdDate");
        userName = getIntent().getStringExtra("userName");
        profilePic = getIntent().getStringExtra("profilePic");
        Log.i("Log", "profile pic: " + profilePic);
        header = getIntent().getStringExtra("header");
        galleryAdminId = getIntent().getStringExtra("galleryId");
        imageUrl = getIntent().getStringExtra("imageUrl");
        CountString = getIntent().getStringExtra("Count");
        // The "Count" extra must be present and numeric, or parseInt throws and the activity fails
        // to start.
        count = Integer.parseInt(CountString);
        galleryId = getIntent().getStringExtra("id");

        Gson gson = new Gson();
        // The caller must have stored "position" and "image_list" before starting this screen, and
        // the position must index into that list.
        posi = sharedPreferences.getInt("position", 0);
        imageList = gson.fromJson(sharedPreferences.getString("image_list", ""),
                new TypeToken<List<Gallery_model>>() {
                }.getType());
        // initialization must run first because showFooterDetail, showCurrentView and the title
        // line write to views it looks up.
        initialization(imageList, posi);
        showFooterDetail(this);
        showCurrentView(imageList, posi);
        center_title.setText(header);

        header1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Refreshes the like row for the new image and hides any liked-users list opened
                // for the previous one before recording the new index.
                showCurrentView(imageList, position);
                listview.setVisibility(View.INVISIBLE);
                posi = position;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        like_image.setOnClickListener(this);
        unlike_image.setOnClickListener(this);
        option.setOnClickListener(this);


        galleryAdmin = sharedPreferences.getString("gallery_admin", "");

        // The option (delete) control is shown and clickable only when the logged-in user id
        // matches the "galleryId" extra, ignoring case.
        if (userId.equalsIgnoreCase(galleryAdminId)) {
            option.setVisibility(View.VISIBLE);
            option.setEnabled(true);
        } else {
            option.setVisibility(View.INVISIBLE);
            option.setEnabled(false);
        }
    }

    /**
     * Copies the liked state of imageList[position] into the like row. For example, an image with
     * getLiked() == 1 gets the like_img drawable, the label "UnLike" and the next operation
     * "unlike". Any other value gives like_image, "Like" and "like". An out-of-range position
     * throws.
     */
    private void showCurrentView(ArrayList<Gallery_model> imageList, int position) {

        like_count.setText(imageList.get(position).getLiked_count());
        // When the description is null, des_txt keeps whatever text it already had.
        if (imageList.get(position).getDes_gallery() != null)
            des_txt.setText((imageList.get(position).getDes_gallery().trim()));

        if (imageList.get(position).getLiked() == 1) {
            unlike_image.setImageDrawable(getDrawable(R.drawable.like_img));
            like_unlike_txt.setText("UnLike");
            like_unlike_ope = "unlike";
        } else {
            unlike_image.setImageDrawable(getDrawable(R.drawable.like_image));
            like_unlike_txt.setText("Like");
            like_unlike_ope = "like";
        }
    }

    /**
     * Fills the footer with the poster's name and date. profilePic must not be null. An empty
     * value shows the new_image drawable. Otherwise Glide loads the image base URL, then the 50x50
     * size segment, then the file name.
     */
    private void showFooterDetail(Context context) {
        footer_user_name.setText(userName);
        date_of_post.setText(createdDate);

        if (!profilePic.equalsIgnoreCase("")) {
            encryptKey = Encrypt_Decrypt.encrypt("SIGNIN_ENC|" + URLs.Timestamps(), URLs.KEY, URLs.IV);
            Log.i("LOG", "encryptKey: " + encryptKey);
            Glide.with(this)
                    .load(URLs.getImageUrl() + URLs.SIZEw50h50 + profilePic)
                    .into(footer_userimg);
            Log.i("Log", "profilr footer: " + URLs.getImageUrl() + URLs.SIZEw50h50 + profilePic);
        } else {
            footer_userimg.setImageDrawable(getDrawable(R.drawable.new_image));
        }
    }

    /**
     * Looks up every view and disables listview. It then builds the pager adapter with the
     * 1280x820 size segment and an access_token parameter appended. The token is made once here,
     * so the adapter's image URLs keep this token for as long as the adapter lives.
     */
    private void initialization(ArrayList<Gallery_model> imageList, int position) {
        like_count = findViewById(R.id.like_count);
        like_unlike_txt = findViewById(R.id.like_unlike);
        like_image = findViewById(R.id.like_image);
        unlike_image = findViewById(R.id.unlike_image);
        liked_username = findViewById(R.id.liked_username);
        center_title = findViewById(R.id.center_title);
        like_user_img = findViewById(R.id.like_user_img);
        date_of_post = findViewById(R.id.date_of_post);
        footer_user_name = findViewById(R.id.footer_user_name);
        footer_userimg = findViewById(R.id.footer_userimg);
        option = findViewById(R.id.option);
        des_txt = findViewById(R.id.des_txt);
        listview = findViewById(R.id.liked_user_detail_listview);
        listview.setEnabled(false);
        header1 = findViewById(R.id.header1);

        encryptKey = Encrypt_Decrypt.encrypt("SIGNIN_ENC|" + URLs.Timestamps(), URLs.KEY, URLs.IV);
        Log.i("LOG", "encryptKey: " + encryptKey);
        pager = findViewById(R.id.pager);
        adapter = new SlideView_Adapter(this, imageList, URLs.SIZEw1280h820 + "&access_token=" + encryptKey, header);
        pager.setAdapter(adapter);
        // This runs before onCreate registers the page-change listener, so onPageSelected does not
        // fire for the first page. That is why onCreate calls showCurrentView itself.
        pager.setCurrentItem(position);
    }

    /**
     * like_image toggles the liked-users list, unlike_image sends the pending like or unlike, and
     * option opens the delete dialog.
     */
    @Override
    public void onClick(View view) {
        if (view == like_image) {

            // A visible list is just hidden. A hidden list triggers a fresh fetch, so each opening
            // reloads the likers.
            if (listview.getVisibility() == View.VISIBLE) {

                listview.setVisibility(View.INVISIBLE);

            } else {
                // The token is rebuilt from the "SIGNIN_ENC|" prefix and the value of
                // URLs.Timestamps(), then encrypted with URLs.KEY and URLs.IV. The request reads
                // this field while its URL is built.
                encryptKey = Encrypt_Decrypt.encrypt("SIGNIN_ENC|" + URLs.Timestamps(), URLs.KEY, URLs.IV);
                Log.i("LOG", "encryptKey: " + encryptKey);

                likedUserList(this, "true", posi);
            }

        } else if (view == unlike_image) {
            // Skips the request while no pending operation is set.
            if (!like_unlike_ope.equalsIgnoreCase("")) {
                encryptKey = Encrypt_Decrypt.encrypt("SIGNIN_ENC|" + URLs.Timestamps(), URLs.KEY, URLs.IV);
                Log.i("LOG", "encryptKey: " + encryptKey);

                Like_Unlike_User(this, like_unlike_ope, posi);
            }
        } else if (view == option) {
            // The current image's type is passed on for the dialog's button label and the success
            // toast.
            DeleteAlert(this, posi, imageList.get(posi).getType());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the pager adapter to redraw its pages each time the activity returns to the
        // foreground.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Offers "Delete <type>" and "Cancel". The positive button regenerates encryptKey before
     * calling deletePhoto, because the delete URL reads it. The dialog is cancelable, so back or
     * an outside tap just closes it.
     */
    private void DeleteAlert(Context context, int position, String type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Choose Options");
        builder.setCancelable(true);
        builder.setPositiveButton(
                "Delete " + type,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String payload = "SIGNIN_ENC|" + URLs.Timestamps();
                        encryptKey = Encrypt_Decrypt.encrypt(payload, URLs.KEY, URLs.IV);
                        Log.i("LOG", "encryptKey: " + encryptKey);
                        deletePhoto(context, position, type);
                    }
                });
        builder.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Clears the top-level entries of the app-specific external "Video" directory. list() returns
     * null when the path is not a readable directory, and then nothing is done. Each delete result
     * is ignored, and a non-empty subdirectory is not removed by File.delete.
     */
    private void delete_folder() {
        File dir = getExternalFilesDir("Video");
        String[] children = dir.list();
        if (children == null) {
            return;
        }
        //Delete the files in the specified folder in a loop
        for (int i = 0; i < children.length; i++) {
            new File(dir, children[i]).delete();
        }

    }


    // like unlike users
    private void Like_Unlike_User(final Context activity, final String oper, final int position) {
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        // Overwrites the shared dialog field. Both listeners dismiss whatever dialog the field
        // holds when they run.
        dialog = ProgressDialog.show(activity, null, "Please wait ...", true);
        StringRequest request = new StringRequest(Request.Method.POST, URLs.getBaseUrl() + URLs.LIKE_UNLIKE_PHOTO() + "?access_token=" + encryptKey,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject res = new JSONObject(response);
                            Log.v("login", "likeuser_response" + response);

                            int success = res.getInt("success");
                            String message = res.getString("message");

                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // latestcount is optional. When present it is written to both the view
                            // and the model, so it survives paging away and back.
                            if (res.has("latestcount")) {
                                int latestcount = res.getInt("latestcount");
                                like_count.setText(String.valueOf(latestcount));

                                imageList.get(position).setLiked_count(String.valueOf(latestcount));

                            }

                            // The new state follows the operation that was sent, not the success
                            // field. For example, sending "unlike" sets the label to "Like", the
                            // next operation to "like" and the model's liked flag to 0.
                            if (oper.equalsIgnoreCase("unlike")) {
                                unlike_image.setImageDrawable(getDrawable(R.drawable.like_image));
                                like_unlike_txt.setText("Like");
                                listview.setVisibility(View.INVISIBLE);
                                like_unlike_ope = "like";
                                imageList.get(position).setLiked(0);

                            } else {
                                unlike_image.setImageDrawable(getDrawable(R.drawable.like_img));
                                like_unlike_txt.setText("UnLike");
                                listview.setVisibility(View.INVISIBLE);
                                like_unlike_ope = "unlike";
                                imageList.get(position).setLiked(1);
                            }


                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

                        } catch (Exception e) {
                            // A malformed response, such as a missing success or message key,
                            // lands here. It only logs and closes the dialog, so the like row
                            // stays as it was.
                            Log.i("Exception", "Exception from Getgalleryimage List" + e.toString());
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Log.i("Error", "Exception from Getgalleryimage List" + error);
            }
        }) {
            // Volley calls this when it builds the request body, so the values are read from
            // imageList and userId at send time.
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();

                Log.i("Log", "params: " + imageList.get(position).getId_gallery() + "===" + userId + "====");

                params.put("image_id", imageList.get(position).getId_gallery());
                params.put("user_id", userId);

                Log.i("login", "user_id" + userId);


                params.put("operation", oper);
                return params;
            }
        };

        // Clears every cached response in the shared queue, not only this URL's, before the
        // request is queued.
        requestQueue.getCache().clear();
        requestQueue.add(request);
    }

    /**
     * Loads the users who liked imageList[position] with a GET. The image id is appended straight
     * after the LIKE_USER_LIST path, followed by "&access_token=", so that path is expected to end
     * with an open query parameter.
     */
    private void likedUserList(final Context activity, String oper, final int position) {
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        Log.i("Log", "Liked user: " + imageList.get(position).getId_gallery());

        dialog = ProgressDialog.show(activity, null, "Please wait ...", true);
        StringRequest request = new StringRequest(Request.Method.GET, URLs.getBaseUrl() + URLs.LIKE_USER_LIST() + imageList.get(position).getId_gallery() + "&access_token=" + encryptKey,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ArrayList<LikeUser_Model> list = new ArrayList<>();
                        try {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            JSONObject res = new JSONObject(response);
                            Log.v("login", "likeuser_responses" + response);

                            // Each element of "data" needs user_name, created and profile_pic
                            // strings. A missing key throws JSONException, which the catch below
                            // handles, and no list is shown.
                            if (res.getInt("success") == 1) {
                                JSONArray jsonArray = res.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    LikeUser_Model like_model = new LikeUser_Model();
                                    like_model.setUser_name(jsonArray.getJSONObject(i).getString("user_name"));
                                    like_model.setCreated_date(jsonArray.getJSONObject(i).getString("created"));
                                    like_model.setProfile_pic(jsonArray.getJSONObject(i).getString("profile_pic"));


                                    Log.v("log", "likeiage" + like_model);
                                    list.add(like_model);
                                }
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                // An empty result leaves listview as it was. It stays hidden,
                                // because this fetch only runs while the list is hidden.
                                if (list.size() > 0) {

                                    listview.setVisibility(View.VISIBLE);
                                    ShowLikedUser_Adapter adapter = new ShowLikedUser_Adapter(activity, list);
                                    listview.setAdapter(adapter);


                                }


                            } else {
                                // Any success value other than 1 keeps the list hidden.
                                listview.setVisibility(View.INVISIBLE);
                            }

                        } catch (Exception e) {
                            Log.i("Exception", "Exception " + e.toString());
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Log.i("Error", "Exception " + error);
            }
        });

        requestQueue.getCache().clear();
        requestQueue.add(request);
    }

    /**
     * Posts image_id, user_id and gallery_id, where gallery_id comes from the "id" extra. Only a
     * success value of 1 shows the toast, closes the screen and clears the Video folder. Other
     * values just dismiss the dialog.
     */
    private void deletePhoto(final Context activity, int position, String type) {
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        dialog = ProgressDialog.show(activity, null, "Please wait ...", true);
        StringRequest request = new StringRequest(Request.Method.POST, URLs.getBaseUrl() + URLs.DELETE_PHOTO() + "?access_token=" + encryptKey,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject res = new JSONObject(response);

                            int success = res.getInt("success");
                            String message = res.getString("message");

                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            if (success == 1) {
                                Toast.makeText(activity, type + " deleted successfully", Toast.LENGTH_SHORT).show();
                                // finish only schedules the activity to close, so delete_folder
                                // below still runs during this callback.
                                finish();
                                delete_folder();
                            }


                        } catch (Exception e) {
                            Log.i("Exception", "Exception from Getgalleryimage List" + e.toString());
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Log.i("Error", "Exception from Getgalleryimage List" + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();

                // The image id is read from imageList at send time, using the position captured
                // when the delete was chosen.
                Log.i("Log", "params: " + imageList.get(position).getId_gallery() + "===" + userId + "====" + galleryId);
                params.put("image_id", imageList.get(position).getId_gallery());
                params.put("user_id", userId);
                params.put("gallery_id", galleryId);
                return params;
            }
        };

        requestQueue.getCache().clear();
        requestQueue.add(request);
    }
}
