/*
 * Helpers for talking to the server: the base address, endpoint names, the parts of the access
 * token, and calls that use them. Endpoint methods return a path that callers join to
 * getBaseUrl(), while getImageUrl and resolve build on BASE_URL directly. Every helper needs
 * BASE_URL set first. The request helpers encrypt a fixed prefix with the current time in seconds
 * as a token, POST form fields through Volley, and report through MainActivity, the log or a
 * toast. Logout and deleteCache work only on local preferences and files.
 */
package com.belbetix.fusefm.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.belbetix.fusefm.Encrypt_Decrypt;
import com.belbetix.fusefm.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The server's addresses and the values that the access token is built from. BASE_URL comes from the base_url
 * setting (res/values/config.xml), set when the app starts.
 */
public class URLs {

    /**
     * Not final and null until it is set, so a URL built before then starts with the text "null".
     */
    public static String BASE_URL;

    /**
     * KEY and IV are the key and IV passed to Encrypt_Decrypt for every access token, so changing
     * either changes every token the server receives.
     */
    public static final String KEY = "fusefm-token-key";
    public static final String IV = "fusefm-token-iv!";

    /**
     * A timeout in milliseconds: 30000 is 30 seconds.
     */
    public static final int Glide_Timeout = 30000;

    /**
     * Image query strings that go after getImageUrl(); these two end in "image=", so the image
     * name is appended right after them.
     */
    public static final String SIZEw50h50 = "?type=image&preset=w50h50&image=";
    public static final String SIZEw180h212 = "?type=image&preset=w180h212&image=";
    /** Followed by more parameters: the image name goes last, as "&image=". */
    public static final String SIZEw1280h820 = "?type=image&preset=w1280h820";

    public static final String VALIDATE_SHOP = "validate_shop";
    public static final String VALIDATE_ACCESS_TOKEN = "validate_access_token";
    /**
     * These end in "user_id=", and the caller appends the id.
     */
    public static final String getEventDetail = "event_detail?user_id=";
    public static final String getDocList = "doc_list?user_id=";
    /** Under BASE_URL, not getBaseUrl(). */
    public static final String deletedocfile = "/api/delete_doc_file";

    public static String getBaseUrl() {
        // A BASE_URL of X gives "X/api/", so endpoint names are joined without a leading slash.
        return BASE_URL + "/api/";
    }

    public static String getImageUrl() {
        return BASE_URL + "/image";
    }

    public static String Timestamps() {
        // Whole seconds since the epoch, e.g. 1700000000123 ms gives "1700000000".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static String DRIVER() {
        // Unlike the other endpoint methods, this one returns a full URL, and the caller appends
        // only the json id.
        return getBaseUrl() + "driver?json_id=";
    }

    public static String STORE_NOTIFICATION_STATUS() {
        return "store_notification_status";
    }

    public static String REGISTRATION() {
        return "registration";
    }

    public static String LOGIN() {
        return "login";
    }

    public static String SAVE_CHANNEL_ID() {
        return "save_channel_id";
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
        // Ends in "image_id=", and the caller appends the image id.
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

    /**
     * Sends the push channel id of the user to the server; the reply's message groups go to the activity's group
     * picker. The dialog is dismissed whatever the answer.
     */
    public static void saveChannelId(final MainActivity activity, final String channelId, final String userId,
                                     final ProgressDialog dialog) {
        String encryptKey = Encrypt_Decrypt.encrypt("SIGNIN_ENC|" + Timestamps(), KEY, IV);
        // Read at call time and used later, when Volley calls getParams.
        final String shopId = activity.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("shop_id", "");
        StringRequest request = new StringRequest(Request.Method.POST,
                getBaseUrl() + SAVE_CHANNEL_ID() + "?access_token=" + encryptKey,
                response -> {
                    // Both listeners dismiss the dialog first, so it closes even when the reply
                    // can't be parsed.
                    dialog.dismiss();
                    try {
                        activity.getMessageGroup(new JSONObject(response));
                    } catch (JSONException e) {
                        Log.i("Log", "Exception: " + e);
                    }
                },
                error -> {
                    dialog.dismiss();
                    Log.i("Log", "error : " + error);
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                // A null channel id is sent as an empty string, because Volley's form encoding
                // fails on a null value.
                params.put("channel_id", channelId == null ? "" : channelId);
                params.put("shop_id", shopId);
                return params;
            }
        };
        // Each call makes a new request queue rather than using the shared AppController queue.
        Volley.newRequestQueue(activity).add(request);
    }

    /** Forgets the logged-in user, which ends the session, and starts again on the Homepage. */
    public static void Logout(MainActivity activity) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("Login", Context.MODE_PRIVATE).edit();
        // Only these keys are removed, so settings such as shop_id stay; removing user_id is what
        // makes SessionManager report a logged-out user.
        for (String key : new String[]{"user_id", "access_token", "member", "email", "password", "username", "name",
                "img", "gallery_admin"}) {
            editor.remove(key);
        }
        // commit writes synchronously, so the restarted activity reads the cleared values.
        editor.commit();
        activity.startActivity(new Intent(activity, MainActivity.class));
        // finish takes the old activity off the stack, so Back doesn't return to it.
        activity.finish();
    }

    public static String CHAT_LIST() {
        return "chat_list";
    }

    public static String SEND_CHAT() {
        return "send_chat";
    }

    public static String SONG_REQUEST() {
        return "song_request";
    }

    /**
     * Downloads url to &lt;external storage&gt;/pdf/fileName on a worker thread, then opens it with
     * MainActivity.showPdf on the main thread. A failed download is told in a toast.
     */
    public static void createDir(final String url, final String fileName, final Context context) {
        // The handler on the main looper brings the work after the download back to the main
        // thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                File dir = new File(Environment.getExternalStorageDirectory() + "/pdf");
                // mkdirs returns false when the folder already exists, and the result isn't
                // checked; a folder that can't be made surfaces as an IOException when the file is
                // opened.
                dir.mkdirs();
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // try-with-resources closes both streams even when the copy fails, before the
                // outcome is posted.
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                    byte[] buffer = new byte[8192];
                    // Copies 8 KB at a time until read returns -1 at the end of the stream.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                // Posted only after the streams are closed, so showPdf gets the whole file.
                main.post(() -> MainActivity.getInstance().showPdf(fileName));
            } catch (IOException e) {
                // Any IOException from connecting, reading or writing ends here, and a partly
                // written file may be left behind.
                main.post(() -> Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show());
            }
        }).start();
    }

    /** A url from the configuration that starts with "/" lies under BASE_URL. */
    public static String resolve(String url) {
        // "/x" becomes BASE_URL + "/x", and a URL without a leading slash passes through
        // unchanged; a null url throws NullPointerException.
        return url.startsWith("/") ? BASE_URL + url : url;
    }

    /** Marks a document's feedback as read (read "1") on the server; the reply isn't needed. */
    public static void readDocFile(Context context, String id, String read, String message) {
        // A new token is built for each call.
        String token = Encrypt_Decrypt.encrypt("SIGNIN_ENC|" + Timestamps(), KEY, IV);
        StringRequest request = new StringRequest(Request.Method.POST, getBaseUrl() + "read_doc_file?access_token=" + token,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply is only logged.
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
                // The document id goes to the server as news_room_id.
                params.put("news_room_id", id);
                params.put("read", read);
                params.put("message", message);
                return params;
            }
        };
        // Like saveChannelId, this makes its own request queue for each call.
        Volley.newRequestQueue(context).add(request);
    }

    public static void deleteCache(Context context) {
        // deleteDir also deletes the folder it is given, so the cache directory itself is removed
        // along with its contents.
        deleteDir(context.getCacheDir());
    }

    /**
     * Deletes depth first, children before their folder, because File.delete fails on a folder
     * that isn't empty. It returns only whether dir itself was deleted, and the children's results
     * are ignored.
     */
    private static boolean deleteDir(File dir) {
        // listFiles returns null for a plain file or an unreadable folder, so a file goes straight
        // to delete.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return dir.delete();
    }
}
