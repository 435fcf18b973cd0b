package com.belbetix.fusefm.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.belbetix.fusefm.Encrypt_Decrypt;

import com.belbetix.fusefm.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The server's addresses and the values that the access token is built from. BASE_URL comes from the base_url
 * setting (res/values/config.xml), set when the app starts.
 */
public class URLs {

    public static String BASE_URL;

    public static final String KEY = "fusefm-token-key";
    public static final String IV = "fusefm-token-iv!";

    public static final int Glide_Timeout = 30000;

    public static final String SIZEw50h50 = "?type=image&preset=w50h50&image=";
    public static final String SIZEw180h212 = "?type=image&preset=w180h212&image=";
    /** Followed by more parameters: the image name goes last, as "&image=". */
    public static final String SIZEw1280h820 = "?type=image&preset=w1280h820";

    public static final String VALIDATE_SHOP = "validate_shop";
    public static final String VALIDATE_ACCESS_TOKEN = "validate_access_token";
    public static final String getEventDetail = "event_detail?user_id=";
    public static final String getDocList = "doc_list?user_id=";
    /** Under BASE_URL, not getBaseUrl(). */
    public static final String deletedocfile = "/api/delete_doc_file";

    public static String getBaseUrl() {
        return BASE_URL + "/api/";
    }

    public static String getImageUrl() {
        return BASE_URL + "/image";
    }

    public static String Timestamps() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static String DRIVER() {
        return getBaseUrl() + "driver?json_id=";
    }

    public static String STORE_NOTIFICATION_STATUS() {
        return "store_notification_status";
    }

    public static String REGISTRATION() {
        return "registration";
    }

    public static String ALL_QUESTION() {
        return "all_question";
    }

    public static String ADD_QUESTION() {
        return "add_question";
    }

    public static String GALLERY_LIST() {
        return "gallery_list";
    }

    public static String JOIN_FEED() {
        return "join_feed";
    }

    public static String LEAVE_GALLERY() {
        return "leave_gallery";
    }

    public static String GALLERY_IMAGE_LIST_V2() {
        return "gallery_image_list_v2";
    }

    public static String LIKE_UNLIKE_PHOTO() {
        return "like_unlike_photo";
    }

    public static String LIKE_USER_LIST() {
        return "like_user_list?image_id=";
    }

    public static String DELETE_PHOTO() {
        return "delete_photo";
    }

    public static String CREATE_FEED() {
        return "create_feed";
    }

    public static String ADD_IMAGE() {
        return "add_image";
    }

    public static void saveChannelId(MainActivity activity, String channelId, String userId, ProgressDialog dialog) {
    }

    public static void Logout(MainActivity activity) {
    }

    /** Downloads the file to &lt;external storage&gt;/pdf/fileName, where MainActivity.showPdf opens it. */
    public static void createDir(String url, String fileName, Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(Environment.getExternalStorageDirectory(), "pdf");
                dir.mkdirs();
                try (InputStream in = new URL(url).openStream();
                     OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    Log.i("Error", "createDir: " + e);
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ((MainActivity) context).showPdf(fileName);
                    }
                });
            }
        }).start();
    }

    /** Marks a document's feedback as read (read "1") on the server; the reply isn't needed. */
    public static void readDocFile(Context context, String id, String read, String message) {
        String token = Encrypt_Decrypt.encrypt("SIGNIN_ENC|" + Timestamps(), KEY, IV);
        StringRequest request = new StringRequest(Request.Method.POST, getBaseUrl() + "read_doc_file?access_token=" + token,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Log", "read_doc_file: " + response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("Error", "read_doc_file: " + error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("news_room_id", id);
                params.put("read", read);
                params.put("message", message);
                return params;
            }
        };
        Volley.newRequestQueue(context).add(request);
    }

    public static void deleteCache(Context context) {
        deleteDir(context.getCacheDir());
    }

    private static boolean deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return dir.delete();
    }
}
