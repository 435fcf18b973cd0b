/*
 * Lets the user edit their profile and upload a new profile picture. onCreate fills the form from
 * the launching intent. It locks the username and email when they are already set, and shows the
 * current picture from the image server or a placeholder. Tapping the picture opens the system
 * image picker, and the chosen image replaces the one shown. Tapping update sends a multipart POST
 * with the form fields plus a PNG of whatever the picture view currently shows. The values the
 * server returns are then stored in the "Login" preferences before the screen closes.
 */
package com.belbetix.fusefm.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belbetix.fusefm.Encrypt_Decrypt;
import com.belbetix.fusefm.R;
import com.belbetix.fusefm.Utils.URLs;
import com.belbetix.fusefm.Volley.AppController;
import com.belbetix.fusefm.Volley.VolleyMultipartRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Update_Profile extends AppCompatActivity {
    EditText name,username,email,password;
    String encryptKey,userName,Email,Password,Name,userId,ProfilePic,shopName,app_id,galleryId;
    private Button update;
    private ProgressDialog pDialog,dialog;
    Bitmap bitmap;
    /**
     * Both request codes are 1. The picker is started with RESULT_LOAD_IMAGE but its result is
     * matched against PICK_IMAGE_REQUEST, so the two must stay equal.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    static final int PICK_IMAGE_REQUEST = 1;
    private CircleImageView profile_pic;
    String PAGE,shop_id,filePath;
    RelativeLayout header1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update__feed);
        profile_pic=findViewById(R.id.profile_pic);
        name=findViewById(R.id.name);
        username=findViewById(R.id.username);
        email=findViewById(R.id.email);
        password=findViewById(R.id.password);
        update=findViewById(R.id.update);
        header1=findViewById(R.id.header1);
        userName = getIntent().getStringExtra("userName");
        Email = getIntent().getStringExtra("email");
        Password = getIntent().getStringExtra("password");
        Name = getIntent().getStringExtra("name");
        userId = getIntent().getStringExtra("userId");
        ProfilePic = getIntent().getStringExtra("profilePic");
        Log.i("Log", "profilr: "+ProfilePic);


        // The username, email and profilePic extras must be present, since equalsIgnoreCase on a
        // null extra throws. A non-empty value is shown greyed out and cannot be edited.
        if (!userName.equalsIgnoreCase("")) {
            username.setText(userName);
            username.setEnabled(false);
            username.setTextColor(getResources().getColor(R.color.light_base));
        }
        if (!Email.equalsIgnoreCase("")){
            email.setText(Email);
            email.setEnabled(false);
            email.setTextColor(getResources().getColor(R.color.light_base));
        }
        password.setText(Password);
        name.setText(Name);

        Log.i("Log", "profilr: "+ProfilePic);
        if (!ProfilePic.equalsIgnoreCase("")) {
            String getTimeStamp = URLs.Timestamps();
            String secretKeyss = "SIGNIN_ENC|" + getTimeStamp;
            encryptKey = Encrypt_Decrypt.encrypt(secretKeyss, URLs.KEY, URLs.IV);
            RequestOptions yourRequestOptions = new RequestOptions();
            yourRequestOptions.timeout(URLs.Glide_Timeout);
            // The image URL is the image base, then a fixed size segment, then the stored picture
            // name. Glide gives up after URLs.Glide_Timeout.
            Glide.with(this).load(URLs.getImageUrl() + URLs.SIZEw180h212 + ProfilePic).apply(yourRequestOptions).into(profile_pic);
            Log.i("Log", "profilr: "+URLs.getImageUrl()+"/"+ ProfilePic);
        } else {
            profile_pic.setImageDrawable(getDrawable(R.drawable.new_image));
        }
        header1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        profile_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent=new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent,RESULT_LOAD_IMAGE);
            }
        });

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
                String getTimeStamp = URLs.Timestamps();
                String secretKeys = "SIGNIN_ENC|" + getTimeStamp ;
                // The token must be set before uploadImage, because that method puts encryptKey
                // into the request URL.
                encryptKey= Encrypt_Decrypt.encrypt(secretKeys, URLs.KEY,URLs.IV);
                // The drawing cache captures whatever the view currently shows: the loaded server
                // photo, a newly picked image, or the placeholder. The upload therefore always
                // sends the displayed picture, not a separate file.
                profile_pic.setDrawingCacheEnabled(true);
                bitmap =  profile_pic.getDrawingCache();
                if(bitmap!=null) {
                    uploadImage(bitmap);
                }else{
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.new_image);
                    uploadImage(bitmap);
                }
            }
        });

    }
    //SET INFO TO EDITTEXTS
    private void setInfo() {
        username.setText(userName);
        email.setText(Email);
        password.setText(Password);
        name.setText(Name);

    }

    //GET THE IMAGES FROM THE GALLERY FOR PROFILE PIC
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick is handled. A cancelled picker leaves the current picture and
        // filePath untouched.
        if (resultCode == RESULT_OK && requestCode == PICK_IMAGE_REQUEST ) {
            Uri uri=data.getData();
            filePath = getPath(uri);
            try {
                // The picked image is decoded once and shown. setImageURI then loads the same
                // image from the URI again, and that second load is what the view ends up
                // displaying.
                bitmap= MediaStore.Images.Media.getBitmap(getContentResolver(),uri);
                profile_pic.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
            profile_pic.setImageURI(uri);
        }
    }



    //RESOLVE THE FILE PATH OF THE PICKED IMAGE
    private String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        CursorLoader cursorLoader = new CursorLoader(getApplicationContext(), uri, projection, null, null, null);
        Cursor cursor = cursorLoader.loadInBackground();
        if (cursor == null) {
            return null;
        }
        try {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            return column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * POST THE VALUES  TO THE SEVER TO  UPLOAD THE IMAGES AND ALL INFORMATION FOR UPDATING PROFILE.
     * @param bitmap
     */
    private void uploadImage(final Bitmap bitmap) {
        dialog = ProgressDialog.show(Update_Profile.this, null, "Please wait ...", true);
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                URLs.getBaseUrl() + URLs.REGISTRATION() + "?access_token=" + encryptKey,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        Log.v("login", "update_response" + new String(response.data));
                        try {
                            // The body must be JSON with "message" and a "result" array. A missing
                            // key throws and goes to the catch, which closes the spinner but
                            // leaves the screen open.
                            JSONObject jobj = new JSONObject(new String(response.data));
                            Toast.makeText(getApplicationContext(), jobj.getString("message"), Toast.LENGTH_SHORT).show();
                            JSONArray userArray = jobj.getJSONArray("result");

                            // Each element overwrites the same preference keys, so with several
                            // elements the last one wins. With an empty array nothing is saved,
                            // but the screen still closes.
                            for (int i = 0; i < userArray.length(); i++) {
                                String updatedName = userArray.getJSONObject(i).getString("name");
                                String updatedEmail = userArray.getJSONObject(i).getString("email");
                                String updatedPassword = userArray.getJSONObject(i).getString("password");
                                String updatedUsername = userArray.getJSONObject(i).getString("username");
                                String updatedProfilePic = userArray.getJSONObject(i).getString("profile_pic");

                                SharedPreferences prefsSharedPreferences =getSharedPreferences("Login",MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefsSharedPreferences.edit();
                                editor.putString("username", updatedUsername);
                                editor.putString("name", updatedName);
                                editor.putString("img", updatedProfilePic);
                                editor.putString("email", updatedEmail);
                                editor.putString("password", updatedPassword);
                                editor.apply();

                            }
                            // The screen closes only if the spinner is still showing. If it was
                            // already dismissed, the activity stays open.
                            if(dialog.isShowing()){
                                dialog.dismiss();
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.v("error", "uploadimage_error" + error);
                        if(dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                SharedPreferences prefs =getSharedPreferences("Login", MODE_PRIVATE);
                app_id= prefs.getString("app_id", "");
                shopName = prefs.getString("shop_name", "");
                userId = prefs.getString("user_id", "");
                galleryId = prefs.getString("gallery_id", "");
                params.put("name", name.getText().toString());
                params.put("username", username.getText().toString());
                params.put("email", email.getText().toString());
                params.put("appid", app_id);
                params.put("shop", shopName);
                params.put("password", password.getText().toString());
                params.put("user_id",userId);

                return params;
            }

            //profile image sent as a PNG file part
            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // The current time in milliseconds names the file part, giving something like
                // "<millis>.png". It is sent under the "img" field.
                long imagename = System.currentTimeMillis();
                params.put("img", new DataPart(imagename + ".png", getFileDataFromDrawable(bitmap)));

                return params;
            }
        };

        //adding the request to volley
        AppController.getInstance().addToRequestQueue(volleyMultipartRequest);
    }

    //convert image to bytes array
    public byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so Bitmap.compress ignores the quality value of 80. The bytes encode
        // the full bitmap.
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }
}
