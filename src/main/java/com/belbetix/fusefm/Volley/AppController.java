/*
 * Sets up app-wide state when the process starts and acts as a process-wide singleton that other
 * classes reach through getInstance. onCreate stores the instance, copies the base URL string
 * resource into URLs.BASE_URL and reads the beacon settings from the "Login" preferences.
 * startedProximityService later checks a flag in the "beacon" preferences before starting Estimote
 * monitoring through a new NotificationsManager. One lazily created Volley RequestQueue is shared
 * by every addToRequestQueue caller, and requests are tagged so that cancelPendingRequests can
 * drop them by tag. A CookieManager is also held here for other code to set and read.
 */
package com.belbetix.fusefm.Volley;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.belbetix.fusefm.R;
import com.belbetix.fusefm.Utils.URLs;
import com.belbetix.fusefm.blescanner.ShareEPriniting;
import com.belbetix.fusefm.estimote.NotificationsManager;
import com.estimote.proximity_sdk.api.EstimoteCloudCredentials;

import java.net.CookieManager;

public class AppController extends Application {
    /**
     * TAG is also the default request tag, so cancelPendingRequests(TAG) cancels every request
     * that was added without its own tag.
     */
    public static final String TAG = com.belbetix.fusefm.Volley.AppController.class
            .getSimpleName();
    String workFolder = null;
    String vkLogPath = null;
    private NotificationsManager notificationsManager;
    private RequestQueue mRequestQueue;

    /**
     * Assigned in onCreate, so getInstance returns null if it is called before the Application's
     * onCreate has run.
     */
    private static com.belbetix.fusefm.Volley.AppController mInstance;
    private CookieManager cookieManager;
    private boolean commandValidationFailedFlag = false;


    @Override
    public void onCreate() {
        super.onCreate();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) { // check if we're on OS 8 or greater


            String NOTIFICATION_CHANNEL_ID = "my_channel_01";
            String channelName = "Channel human readable title";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID,channelName,NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,NOTIFICATION_CHANNEL_ID);
            Notification notification = notificationBuilder.setContentTitle("").setContentText("").build();
            startForeground(1,notification);
        }


       // The instance must be set before the preference read below, because that read goes through
       // mInstance.
       mInstance = this;
        // URLs.BASE_URL is static, so it is overwritten with the resource value on every process
        // start.
        URLs.BASE_URL = getString(R.string.base_url);

        // beacon code next line
        SharedPreferences sp = mInstance.getSharedPreferences("Login", Context.MODE_PRIVATE);
        // Missing keys default to "". On a fresh install beaconStatus is therefore "" and the "on"
        // check below is false.
        String beaconStatus = sp.getString("beacon_status", "");
        String arrive_msg = sp.getString("arrive_msg_body","");
        String leave_msg = sp.getString("leave_msg_body","");
        String beaconAppId = sp.getString("beacon_appid", "");
        String beaconAppToken = sp.getString("beacon_apptoken", "");

        Log.e(TAG, "beaconStatus : " + beaconStatus);
        // The check is case-insensitive, so "on", "On" and "ON" all pass.
        if (beaconStatus.equalsIgnoreCase("on")) {

            boolean beaconServiceRunning = isBeaconServiceRunning();
        }



        SharedPreferences preferences = getSharedPreferences ( "beacon", Context.MODE_PRIVATE );


    }


    /**
     * Reaches the scanner through the NotificationsManager held by ShareEPriniting, and only while
     * a service whose class name contains "Volley.BeaconServices" is running. If a link in that
     * chain is null, it is logged and the reset is skipped.
     */
    private void resetScanning() {
        boolean isRun = isBeaconServiceRunning();
        if (isRun) {
            if (ShareEPriniting.INSTANCE.getNotificationManager() != null) {
                NotificationsManager notificationsManager = ShareEPriniting.INSTANCE.getNotificationManager();
                if (notificationsManager.scanDevice != null) {
                    notificationsManager.scanDevice.resetScanning();
                } else {
                    Log.e(TAG,"scanDevice null");
                }

            } else {
                Log.e(TAG,"notificationManager null");
            }

        }

    }





    private boolean isServiceRunning() {
        try {
            ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo servicec : manager.getRunningServices(Integer.MAX_VALUE)) {
                if ("com.belbetix.drumcreechurch.Volley.BeaconServices".equalsIgnoreCase(servicec.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {}
        return false;
    }




    /**
     * synchronized guards only this read. The field is written once, in onCreate.
     */
    public static synchronized com.belbetix.fusefm.Volley.AppController getInstance() {
        return mInstance;
    }

    /*
       start Estimote background monitoring when beacon scanning is permitted;
       parameters are the Estimote cloud app id and app token
       */
    public void startedProximityService(String app_id, String app_token) {
        Log.e(TAG, "startedProximityService");

        // Reads the "beacon" preferences file, not "Login". When BeaconScanPermission has never
        // been stored, the default false skips monitoring entirely.
        SharedPreferences preferences = mInstance.getSharedPreferences ( "beacon", Context.MODE_PRIVATE );
        boolean scanPermission = preferences.getBoolean ( "BeaconScanPermission", false );
        if (scanPermission) {
            EstimoteCloudCredentials cloudCredentials = new EstimoteCloudCredentials ( app_id, app_token );
            // Each permitted call builds a new NotificationsManager and replaces this field before
            // monitoring starts with the given credentials.
            notificationsManager = new NotificationsManager ( this );
            notificationsManager.startBackgroundMonitoring ( cloudCredentials );

            // == O matches API 26 only, not later versions. Any exception from proximityTrigger is
            // printed and swallowed, so the method still returns normally.
            if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O) {
                try {
                    notificationsManager.proximityTrigger();
                } catch (Exception exe) {
                    exe.printStackTrace();
                }
            }
        }


    }

    /**
     * Created on first use with the application context, so the queue is not tied to any Activity.
     * Later calls return the same queue.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    /**
     * Example: addToRequestQueue(req, "") and addToRequestQueue(req, null) both tag the request
     * with TAG, because TextUtils.isEmpty is true for either.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Before the first getRequestQueue call the queue does not exist, so nothing can be pending
     * and the call does nothing.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Matches on a substring of the class name. Any running service whose class name contains
     * "Volley.BeaconServices" counts, whatever its package.
     */
    public boolean isBeaconServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().contains("Volley.BeaconServices")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact match on the Estimote scanning plugin's packet provider service class, the same check
     * BeaconServices makes before it starts proximity monitoring.
     */
    public boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.estimote.scanning_plugin.packet_provider.service.PacketProviderWrapperService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public CookieManager getCookieManager() {
        return cookieManager;
    }

    public void setCookieManager(CookieManager cookieManager) {
        this.cookieManager = cookieManager;
    }



    private void startForeground(int id, Notification notification) {
    }




}
