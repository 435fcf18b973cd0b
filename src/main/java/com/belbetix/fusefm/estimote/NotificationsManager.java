/*
 * Turns beacon range broadcasts into arrival and leave notifications whose text and links come
 * from a server configuration. On Android O and later it also reacts to Bluetooth being switched
 * off and on by stopping or restarting the BLE scanner and the beacon service. A local receiver
 * takes in-range and out-of-range events and records each beacon by MAC address in the scanner's
 * map. It then calls fetchData, which refreshes the configuration through saveConfig, reports the
 * event with storeNotificationSatus and posts the notification. The scanner instance, its map and
 * device list, and the "Login" preferences are reached by several parts of the app. A three-second
 * Rx timer restarts scans that failed or ran too long.
 */
package com.belbetix.fusefm.estimote;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belbetix.fusefm.Encrypt_Decrypt;
import com.belbetix.fusefm.MainActivity;
import com.belbetix.fusefm.Modal.Food;
import com.belbetix.fusefm.R;
import com.belbetix.fusefm.Utils.ResponceParamater;
import com.belbetix.fusefm.Utils.URLs;
import com.belbetix.fusefm.Volley.AppController;
import com.belbetix.fusefm.Volley.BeaconServices;
import com.belbetix.fusefm.blescanner.BeaconModel;
import com.belbetix.fusefm.blescanner.ScanDevice;
import com.belbetix.fusefm.blescanner.ShareEPriniting;
import com.belbetix.fusefm.blescanner.ShareIBeaconInfo;
import com.estimote.proximity_sdk.api.EstimoteCloudCredentials;
import com.estimote.proximity_sdk.api.ProximityObserver;
import com.estimote.proximity_sdk.api.ProximityTrigger;
import com.estimote.proximity_sdk.api.ProximityTriggerBuilder;
import com.urbanairship.util.ManifestUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.schedulers.TimeInterval;

/**
 * Keeps the Context it is created with and reuses it for preferences, system services, receivers
 * and requests; the Bluetooth receiver may later swap that Context for the one it is called with.
 */
public class NotificationsManager {

    /**
     * Local broadcast actions, both handled by beaconListerners; the beacon itself travels as a
     * serializable BeaconModel extra under the R.string.beaconData key.
     */
    public static final String ACTION_BEACON_In_Range = "ACTION_BEACON_In_Range";
    public static final String ACTION_BEACON_Out_Range = "ACTION_BEACON_Out_Range";
    /**
     * Replaced by broadcastReceiver with the Context of each Bluetooth broadcast it receives.
     */
    private Context context;
    private NotificationManager notificationManager;
    /**
     * Hold the last arrival and leave notifications that fetchData built; each is posted again
     * under notificationId right after it is built.
     */
    private Notification helloNotification;
    private Notification goodbyeNotification;
    /**
     * Fixed at 1, the same id buildNotification posts under, so an arrival and a later leave
     * notification replace each other rather than stack.
     */
    private int notificationId = 1;
    /**
     * Public because the Bluetooth receiver, the service and the retry timer reach into its map,
     * device list, counters and flags directly.
     */
    public ScanDevice scanDevice;
    private String TAG = getClass().getSimpleName();
    SharedPreferences preferences;
    /**
     * Shared by all instances and recomputed from the current timestamp before each server
     * request, so each URL carries a fresh access token.
     */
    public static String encryptKey;

    /**
     * Cached copies of the notification texts and links from prefs "Login"; fetchData reloads them
     * after every configuration download, so these start values only reflect the last stored
     * configuration.
     */
    String arrivalTitle;
    String arrivalMsg;
    String exitTitle;
    String exitMsg;
    String arrivalUrl;
    String exitUrl;
    String onlyDeliverOnce;
    public static String PACKAGE_NAME;
    private int mins;
    /**
     * Handle of the running three-second timer, kept so that a new start or unsubscribe can cancel
     * it first.
     */
    Subscription subscriptionFor3Seconds;

    public NotificationsManager(Context context) {
        this.context = context;
        Log.e(TAG, " NotificationsManager Constructor ");
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Keys are read from the same "Login" file that saveConfig writes; keys not yet stored
        // read as empty strings.
        preferences = this.context.getSharedPreferences("Login", Context.MODE_PRIVATE);

        arrivalTitle = preferences.getString("arrive_msg_title", "");
        arrivalMsg = preferences.getString("arrive_msg_body", "");
        exitTitle = preferences.getString("leave_msg_title", "");
        exitMsg = preferences.getString("leave_msg_body", "");
        arrivalUrl = preferences.getString("arrive_url", "");
        exitUrl = preferences.getString("leave_url", "");
        onlyDeliverOnce = preferences.getString("only_deliver_once_every", "");
        IntentFilter beaconInRangeIntentFilter = new IntentFilter();
        beaconInRangeIntentFilter.addAction(ACTION_BEACON_In_Range);
        beaconInRangeIntentFilter.addAction(ACTION_BEACON_Out_Range);
        // Registered with the local broadcast manager, so only in-process broadcasts of the two
        // beacon actions reach beaconListerners.
        LocalBroadcastManager.getInstance(context).registerReceiver(beaconListerners, beaconInRangeIntentFilter);
        scanDevice = new ScanDevice(this.context);
        // Publishes this instance through the ShareEPriniting singleton so other code can reach
        // it.
        ShareEPriniting.INSTANCE.setNotificationManager(this);
        // Bluetooth state changes are only listened for from Android O onward; below that,
        // broadcastReceiver is never registered by this instance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.registerReceiver(broadcastReceiver, getFilter());
        }

    }


    /**
     * Handles one beacon event per broadcast. An arrival counts only once per MAC address. The
     * beacon is put into scanDevice.hasmap right after fetchData queues its request, before the
     * response comes back, so repeated in-range broadcasts for that address are ignored until a
     * leave response removes the entry. An out-of-range event uses the stored model, not the
     * incoming one, and does nothing for a beacon that never arrived.
     */
    public BroadcastReceiver beaconListerners = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            encryptKey = Encrypt_Decrypt.encrypt("SIGNIN_ENC|" + URLs.Timestamps(), URLs.KEY, URLs.IV);
            Log.i("LOG", "encryptKey: " + encryptKey);
            if (intent.getAction().equals(ACTION_BEACON_In_Range)) {
                // Example: a beacon with address X not yet in hasmap triggers fetchData(true), is
                // stamped with the current date and stored; a second in-range broadcast for X then
                // fails the containsKey test and is dropped.
                BeaconModel data = (BeaconModel) intent.getSerializableExtra(context.getString(R.string.beaconData));
                if (data != null && scanDevice != null && (scanDevice.hasmap == null || !scanDevice.hasmap.containsKey(data.getDeviceMacaddress()))) {
                    Log.e(TAG, "------ In Range call *************");
                    try {
                        // Reloads the same "Login" file into the shared field that fetchData's
                        // response handler reads the texts from.
                        preferences = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
                        fetchData(true, data);
                        data.setBeaconDate(new Date());
                        scanDevice.hasmap.put(data.getDeviceMacaddress(), data);
                    } catch (Exception myException) {
                        myException.printStackTrace();
                    }
                }
            } else if (intent.getAction().equals(ACTION_BEACON_Out_Range)) {
                BeaconModel data = (BeaconModel) intent.getSerializableExtra(context.getString(R.string.beaconData));
                Log.e(TAG, "------ Out Range call -------- current Rssi = " + data.getRssi());
                if (data != null && scanDevice != null) {
                    // The stored entry carries the date set on arrival; a missing entry means no
                    // arrival was handled, so no leave is reported.
                    BeaconModel values = scanDevice.hasmap.get(data.getDeviceMacaddress());
                    preferences = context.getSharedPreferences("Login", Context.MODE_PRIVATE);

                    if (values != null)
                        fetchData(false, values);
                }
            }
        }
    };

    /**
     * On Bluetooth off it stops the scanner of the NotificationsManager held by the running
     * BeaconServices and clears its map and list, so every beacon counts as new again. On
     * Bluetooth on it restarts scanning or the service.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Later requests and notifications of this instance use the receiver's Context from
            // here on.
            NotificationsManager.this.context = context;
            Log.e(TAG, "onReceive::" + action);
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra yields Integer.MIN_VALUE, which matches neither case, so nothing
                // happens.
                int states = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                switch (states) {

                    case BluetoothAdapter.STATE_OFF:
                        Log.e(TAG, "bluetooth off ");
                        // Only acts when a BeaconServices is running and registered in
                        // ShareIBeaconInfo; otherwise the off event is just logged.
                        if (isServiceRunning()) {
                            if (ShareIBeaconInfo.INSTANCE.getBeaconServices() != null) {
                                BeaconServices beaconServices = ShareIBeaconInfo.INSTANCE.getBeaconServices();

                                if (beaconServices.getNotificationsManager() != null) {
                                    // Acts on the service's own NotificationsManager, which need
                                    // not be this instance.
                                    beaconServices.getNotificationsManager().stopScanning();
                                    if (beaconServices.getNotificationsManager().scanDevice != null) {
                                        beaconServices.getNotificationsManager().scanDevice.clearHashMapAndList();
                                    }
                                }
                                Log.e(TAG, "Stop Scanning : ");
                            } else {
                                Log.e(TAG, " beaconServices null ");
                            }
                        } else {
                            Log.e(TAG, " Service not running ");

                        }

                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.e(TAG, "bluetooth on ");
                        // Turning Bluetooth back on either resumes scanning in the running service
                        // or starts the service.
                        startServiceIfnotRunning();
                        break;

                }
            } else if (intent != null) {
                if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                    Log.e(TAG, "boot completed called");

                }
            }


        }
    };

    /**
     * Actions for broadcastReceiver; ACL connect and disconnect and connection-state broadcasts
     * are delivered too, but only the adapter state change leads to any action there, the rest are
     * just logged.
     */
    public static IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.EXTRA_STATE);
        return filter;
    }


    /**
     * The first call only constructs a ScanDevice without starting a scan; later calls stop the
     * handlers when no scan is in progress and then start a BLE scan.
     */
    public void startScanning() {

        if (scanDevice == null) {
            scanDevice = new ScanDevice(context);
        } else {

            if (!scanDevice.isScanning) {
                scanDevice.stopHandlers();
            }

            scanDevice.scanLEDevice();
        }
    }

    /**
     * Stops the current BLE scan if a ScanDevice exists; the map of seen beacons is left as is,
     * unlike the Bluetooth-off path.
     */
    public void stopScanning() {
        if (scanDevice != null) {
            scanDevice.stopScanning();
        }
    }

    /**
     * Creates the "content_channel" channel, posts the notification under id 1 itself and returns
     * it. isOncePerDay only switches between low and high importance and priority, and both
     * callers pass true.
     */
    private Notification buildNotification(String title, String text, String url, boolean isOncePerDay) {

        int importance = NotificationManager.IMPORTANCE_LOW;
        if (isOncePerDay) {
            importance = NotificationManager.IMPORTANCE_HIGH;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Called on every build. On Android O and later a channel's importance is fixed when
            // it is first created, so whichever of this method, startBackgroundMonitoring or
            // proximityTrigger creates "content_channel" first decides it. Later calls only update
            // the channel name.
            NotificationChannel notificationChannel = new NotificationChannel("content_channel", "Things near you", importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Tapping the notification opens the configured arrive or leave URL with whatever app
        // handles it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(),
                0, browserIntent, 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importances = NotificationCompat.PRIORITY_MIN;
            if (isOncePerDay) {
                importances = NotificationCompat.PRIORITY_HIGH;
            }
            Notification notification = new NotificationCompat.Builder(context, "content_channel")
                    .setOnlyAlertOnce(false)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(ManifestUtils.getApplicationInfo().icon)
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(pendingIntent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setPriority(importances)
                    .build();
            // Posts under id 1, the same id fetchData uses, so the caller's second post replaces
            // this one rather than adding another.
            NotificationManager notificationManager1 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager1.notify(1, notification);
            return notification;
        } else {

            Notification notification = new NotificationCompat.Builder(context, "content_channel")
                    .setOnlyAlertOnce(false)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(ManifestUtils.getApplicationInfo().icon)
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(pendingIntent)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .build();
            // Below O there are no channels, so the sound is forced through the notification's
            // defaults flags instead of a channel setting.
            notification.defaults |= Notification.DEFAULT_SOUND;
            NotificationManager notificationManager1 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager1.notify(1, notification);
            return notification;
        }

    }

    public ProximityObserver.Handler startBackgroundMonitoring(EstimoteCloudCredentials cloudCredentials) {
        Log.i("Log", "Null values: " + cloudCredentials + "===" + context);
        String msg = "Checking For Beacons ...";
        // Reads beacon values from the preferences held since the constructor or the last receiver
        // reload, before the field is reloaded from "Login" below.
        String api = preferences.getString("beacon_appid", "");
        String rssiThreshold = preferences.getString("beacon_api_key", "");
        Log.e(TAG, "beacon_api_key moniter -:- " + rssiThreshold);
        preferences = context.getSharedPreferences("Login", Context.MODE_PRIVATE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("content_channel", "Channel Name", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The empty check runs first, so a missing key skips the block; a non-numeric value makes
        // Float.valueOf throw NumberFormatException out of this method.
        if (!rssiThreshold.equalsIgnoreCase("") && rssiThreshold != null) {
            Float distance = Float.valueOf(rssiThreshold);
            Intent notificationIntent = new Intent(context.getApplicationContext(), MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new NotificationCompat.Builder(context, "content_channel")
                        .setOnlyAlertOnce(false)
                        .setAutoCancel(true)
                        .setSmallIcon(ManifestUtils.getApplicationInfo().icon)
                        .setSmallIcon(android.R.drawable.ic_dialog_info)
                        .setContentTitle(msg)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setContentIntent(pendingIntent);
            } else {
                builder = new NotificationCompat.Builder(context, "content_channel")
                        .setOnlyAlertOnce(false)
                        .setAutoCancel(true)
                        .setSmallIcon(ManifestUtils.getApplicationInfo().icon)
                        .setSmallIcon(android.R.drawable.ic_dialog_info)
                        .setContentTitle(msg)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setContentIntent(pendingIntent);
            }

            // The pending intent built through a TaskStackBuilder replaces the one set on the
            // builder above.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(notificationIntent);
            PendingIntent resultPedingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(resultPedingIntent);
        }
        return null;
    }

    /**
     * Builds a "Checking For Beacons" notification that opens MainActivity and hands it to an
     * Estimote proximity trigger, which shows it while the device is near a beacon; the caller
     * gets the started trigger's handler.
     */
    public ProximityTrigger.Handler proximityTrigger() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("content_channel", "Channel Name", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Intent notificationIntent = new Intent(context.getApplicationContext(), MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, "content_channel")
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(true)
                    .setSmallIcon(ManifestUtils.getApplicationInfo().icon)
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle("Checking For Beacons ...")
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(pendingIntent);
        } else {
            builder = new NotificationCompat.Builder(context, "content_channel")
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(true)
                    .setSmallIcon(ManifestUtils.getApplicationInfo().icon)
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle("Checking For Beacons ...")
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent);
        }
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(notificationIntent);
        PendingIntent resultPedingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        // Overrides the content intent set in the builder chain, so the task-stack pending intent
        // is the one used.
        builder.setContentIntent(resultPedingIntent);

        ProximityTriggerBuilder proximityTriggerBuilder = new ProximityTriggerBuilder(context);
        ProximityTrigger trigger = proximityTriggerBuilder
                .displayNotificationWhenInProximity(builder.build())
                .build();
        // Starting the trigger begins its monitoring; the returned handler is the only reference
        // to it kept here.
        ProximityTrigger.Handler triggerHandler = trigger.start();
        return triggerHandler;
    }

    /**
     * Downloads the configuration, then handles an arrival (inRange true) or a leave for the given
     * beacon. The request runs on the Volley queue, and everything else happens in the response
     * listener. That work runs only when success is true and message is exactly "data found".
     * Failed requests are ignored, so on arrival the beacon stays recorded in hasmap with no
     * notification and no status report for that visit.
     */
    private void fetchData(boolean inRange, BeaconModel data) {
        encryptKey = Encrypt_Decrypt.encrypt("SIGNIN_ENC|" + URLs.Timestamps(), URLs.KEY, URLs.IV);
        Log.i("LOG", "encryptKey: " + encryptKey);
        // The access token is part of the URL, so each request uses a new URL.
        StringRequest request = new StringRequest(Request.Method.GET, (URLs.DRIVER() + context.getString(R.string.json_id) + "&access_token=" + encryptKey),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.i("Log", "Url: " + URLs.DRIVER() + context.getString(R.string.json_id));
                            // A non-JSON body or a missing success or message field throws
                            // JSONException, which is caught and printed, so nothing is saved or
                            // posted.
                            JSONObject object = new JSONObject(response);
                            Boolean isSuccess = object.getBoolean("success");
                            if (isSuccess) {
                                if (object.getString("message").equals("data found")) {
                                    JSONArray array = object.getJSONArray("result");

                                    for (int i = 0; i < array.length(); i++) {
                                        // Each result is written to the same preference keys, so
                                        // with several results the last one's values are what
                                        // remain.
                                        saveConfig(context, array.getJSONObject(i));
                                    }

                                    if (inRange) {
                                        // saveConfig uses apply, which updates the in-memory
                                        // preferences at once, so these reads already see the
                                        // values just downloaded.
                                        arrivalTitle = preferences.getString("arrive_msg_title", "");
                                        arrivalMsg = preferences.getString("arrive_msg_body", "");
                                        arrivalUrl = preferences.getString("arrive_url", "");
                                        onlyDeliverOnce = preferences.getString("only_deliver_once_every", "0");
                                        Log.e(TAG, "arrivalTitle :: " + arrivalTitle);
                                        Log.e(TAG, "arrivalMsg :: " + arrivalMsg);
                                        Log.e(TAG, "arrivalUrl :: " + arrivalUrl);

                                        // The arrival time is taken when the response arrives, not
                                        // when the beacon came into range.
                                        Date c = Calendar.getInstance().getTime();
                                        // The server is told about the arrival even when no
                                        // notification title is set.
                                        storeNotificationSatus("arrive");
                                        // An empty arrival title means no notification, but the
                                        // status report and the stored time still happen.
                                        if (!arrivalTitle.equalsIgnoreCase("")) {
                                            helloNotification = buildNotification(arrivalTitle, arrivalMsg, arrivalUrl, true);
                                            notificationManager.notify(notificationId, helloNotification);
                                        }
                                        SharedPreferences sharedPreferences = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        // Stores Date.toString of that moment, a readable text
                                        // rather than epoch milliseconds.
                                        editor.putString("notificationTime", c.toString());
                                        editor.apply();
                                    } else {
                                        Date c = Calendar.getInstance().getTime();
                                        exitTitle = preferences.getString("leave_msg_title", "");
                                        exitMsg = preferences.getString("leave_msg_body", "");
                                        exitUrl = preferences.getString("leave_url", "");
                                        onlyDeliverOnce = preferences.getString("only_deliver_once_every", "");
                                        Log.e(TAG, "exitTitle :: " + exitTitle);
                                        Log.e(TAG, "exitMsg :: " + exitMsg);
                                        Log.e(TAG, "exitUrl :: " + exitUrl);

                                        // As on arrival, the leave is reported before and
                                        // regardless of the title check.
                                        storeNotificationSatus("leave");
                                        if (!exitTitle.equalsIgnoreCase("")) {
                                            goodbyeNotification = buildNotification(exitTitle, exitMsg, exitUrl, true);
                                            notificationManager.notify(notificationId, goodbyeNotification);
                                        }
                                        SharedPreferences sharedPreferences = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putString("notificationTimeLeave", c.toString());
                                        editor.apply();

                                        // Removing the MAC lets the next in-range broadcast for
                                        // this beacon count as a new arrival.
                                        if (scanDevice != null && scanDevice.hasmap != null && scanDevice.hasmap.size() > 0) {
                                            if (scanDevice.hasmap.containsKey(data.getDeviceMacaddress()))
                                                scanDevice.hasmap.remove(data.getDeviceMacaddress());
                                        }
                                        if (scanDevice != null && scanDevice.mDeviceArrayList != null && scanDevice.mDeviceArrayList.size() > 0) {
                                            // Only the first device whose address matches,
                                            // ignoring case, is removed; the loop stops there
                                            // because removing shifts later indexes.
                                            for (int i = 0; i < scanDevice.mDeviceArrayList.size(); i++) {
                                                if (data.getDeviceMacaddress().equalsIgnoreCase(scanDevice.mDeviceArrayList.get(i).getAddress())) {
                                                    scanDevice.mDeviceArrayList.remove(i);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        AppController.getInstance().addToRequestQueue(request, "FragmentDrawer");

        // Drops any cache entry stored under this request's URL; as the token differs on every
        // call, that key belongs to this request alone.
        AppController.getInstance().getRequestQueue().getCache().remove(URLs.DRIVER() + context.getString(R.string.json_id) + "&access_token=" + encryptKey);
    }

    /**
     * Stores one configuration (a DRIVER result) in prefs "Login" and builds the menu items of its menu_layout.
     * The drawer's load and the beacon notifications both go through it.
     */
    public static List<Food> saveConfig(Context context, JSONObject object1) throws JSONException {
        List<Food> menu = new ArrayList<>();
        SharedPreferences sharedPreferences = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
        // Any missing key makes getString throw JSONException before apply, so none of the staged
        // values are written in that case.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // app_id is the running package name, not a server value; storeNotificationSatus later
        // sends it.
        editor.putString("app_id", context.getPackageName());
        editor.putString("shop_id", object1.getString("shop_id"));
        editor.putString("shop_name", object1.getString("shop_name"));
        editor.putString("latitude", object1.getString("latitude"));
        editor.putString("longitude", object1.getString("longitude"));
        editor.putString("arrive_msg_title", object1.getString("arrive_msg_title"));
        editor.putString("arrive_msg_body", object1.getString("arrive_msg_body"));
        editor.putString("arrive_url", object1.getString("arrive_url"));
        editor.putString("leave_msg_title", object1.getString("leave_msg_title"));
        editor.putString("leave_msg_body", object1.getString("leave_msg_body"));
        editor.putString("leave_url", object1.getString("leave_url"));
        editor.putString("beacon_appid", object1.getString("beacon_appid"));
        editor.putString("beacon_apptoken", object1.getString("beacon_apptoken"));
        editor.putString("only_deliver_once_every", object1.getString("only_deliver_once_every"));
        editor.putString("beacon_trigger_distance", object1.getString("beacon_trigger_distance"));
        editor.putString("beacon_api_key", object1.getString("beacon_api_key"));
        editor.putString("beacon_status", object1.getString("beacon_status"));
        // The six timer keys and four social link keys are copied under the same names they have
        // in the response.
        for (String timerKey : new String[]{"display_timer", "timer_title", "timer_time", "timer_mainbck_color",
                "timer_bck_color", "timer_text_color"}) {
            editor.putString(timerKey, object1.getString(timerKey));
        }
        for (String socialKey : new String[]{ResponceParamater.FB_URL, ResponceParamater.TWITTER_URL,
                ResponceParamater.YOUTUBE_URL, ResponceParamater.INSTA_URL}) {
            editor.putString(socialKey, object1.getString(socialKey));
        }
        editor.apply();

        // Integer.parseInt throws NumberFormatException for non-numeric color strings; that
        // unchecked exception reaches the caller, and since it comes after apply the preferences
        // are already saved.
        Integer mColorRed = Integer.parseInt(object1.getString("red"));
        Integer mColorGreen = Integer.parseInt(object1.getString("green"));
        Integer mColorBlue = Integer.parseInt(object1.getString("blue"));

        // menu_layout is a plus-separated list of item tokens in display order; for example
        // "splash+imessage+product1" yields three tokens handled in that order.
        List<String> menuLayout = Arrays.asList(object1.getString("menu_layout").split("\\+"));
        System.out.println("menuLayout  " + menuLayout.toString());
        for (int j = 0; j < menuLayout.size(); j++) {
            Food items = new Food();
            items.setR(object1.getString("red"));
            items.setG(object1.getString("green"));
            items.setB(object1.getString("blue"));
            // Each token sets a name, image, key and sometimes a URL; tokens matching no case set
            // nothing.
            switch (menuLayout.get(j)) {
                case "splash":
                    items.setName("Homepage");
                    items.setKey(context.getString(R.string.info));
                    items.setImage("info");
                    break;
                // Built-in items such as splash, imessage and socialmedia get fixed names and
                // resource keys; gallery instead takes its label and image from the response and
                // the literal key "gallery".
                case "imessage":
                    items.setName("Notification");
                    items.setImage("Notification");
                    items.setKey(context.getString(R.string.notification));
                    items.setUrls(object1.getString("notifications_url"));
                    break;
                case "socialmedia":
                    items.setName("Social Media");
                    items.setKey(context.getString(R.string.social));
                    items.setImage("Facebook");
                    break;
                // products 1 to 3 with an empty label fall through to the next product
                case "product1":
                    if (!object1.getString("product1_label").equalsIgnoreCase("")) {
                        items.setName(object1.getString("product1_label"));
                        items.setImage(object1.getString("product1_image"));
                        items.setKey(context.getString(R.string.product1_key));
                        items.setUrls(object1.getString("product1_url"));
                        break;
                    }
                case "product2":
                    if (!object1.getString("product2_label").equalsIgnoreCase("")) {
                        items.setName(object1.getString("product2_label"));
                        items.setImage(object1.getString("product2_image"));
                        items.setKey(context.getString(R.string.product2_key));
                        items.setUrls(object1.getString("product2_url"));
                        break;
                    }
                case "product3":
                    if (!object1.getString("product3_label").equalsIgnoreCase("")) {
                        items.setName(object1.getString("product3_label"));
                        items.setImage(object1.getString("product3_image"));
                        items.setKey(context.getString(R.string.product3_key));
                        items.setUrls(object1.getString("product3_url"));
                        break;
                    }
                case "product4":
                    if (!object1.getString("product4_label").equalsIgnoreCase("")) {
                        items.setName(object1.getString("product4_label"));
                        items.setImage(object1.getString("product4_image"));
                        items.setKey(context.getString(R.string.product4_key));
                        items.setUrls(object1.getString("product4_url"));
                    }
                    // product4 ends the fall-through: it breaks whether or not its label is set,
                    // and products 4 to 10 with an empty label set no fields.
                    break;
                case "product5":
                    if (!object1.getString("product5_label").equalsIgnoreCase("")) {
                        items.setName(object1.getString("product5_label"));
                        items.setImage(object1.getString("product5_image"));
                        items.setKey(context.getString(R.string.product5_key));
                        items.setUrls(object1.getString("product5_url"));
                    }
                    break;
                case "product6":
                    if (!object1.getString("product6_label").equalsIgnoreCase("")) {
                        items.setName(object1.getString("product6_label"));
                        items.setImage(object1.getString("product6_image"));
                        items.setKey(context.getString(R.string.product6_key));
                        items.setUrls(object1.getString("product6_url"));
                    }
                    break;
                case "product7":
                    if (!object1.getString("product7_label").equalsIgnoreCase("")) {
                        items.setName(object1.getString("product7_label"));
                        items.setImage(object1.getString("product7_image"));
                        items.setKey(context.getString(R.string.product7_key));
                        items.setUrls(object1.getString("product7_url"));
                    }
                    break;
                case "product8":
                    if (!object1.getString("product8_label").equalsIgnoreCase("")) {
                        items.setName(object1.getString("product8_label"));
                        items.setImage(object1.getString("product8_image"));
                        items.setKey(context.getString(R.string.product8_key));
                        items.setUrls(object1.getString("product8_url"));
                    }
                    break;
                case "product9":
                    if (!object1.getString("product9_label").equalsIgnoreCase("")) {
                        items.setName(object1.getString("product9_label"));
                        items.setImage(object1.getString("product9_image"));
                        items.setKey(context.getString(R.string.product9_key));
                        items.setUrls(object1.getString("product9_url"));
                    }
                    break;
                case "product10":
                    if (!object1.getString("product10_label").equalsIgnoreCase("")) {
                        items.setName(object1.getString("product10_label"));
                        items.setImage(object1.getString("product10_image"));
                        items.setKey(context.getString(R.string.product10_key));
                        items.setUrls(object1.getString("product10_url"));
                    }
                    break;
                case "gallery":
                    items.setName(object1.getString("gallery_label"));
                    items.setImage(object1.getString("gallery_image"));
                    items.setKey("gallery");
                    break;
                case "livestreaming":
                    items.setName("Live Stream");
                    items.setImage("livestreaming");
                    items.setKey("livestreaming");
                    items.setUrls(object1.getString("livestreaming_url"));
                    break;
                case "songrequest":
                    items.setName("Song Request");
                    items.setImage("songrequest");
                    items.setKey("songrequest");
                    break;

            }
            // An item is kept only when getKey is non-null after the switch. "login_required" is
            // another plus-separated token list, so with "product1+gallery" a gallery item gets 1
            // and a splash item 0.
            if (items.getKey() != null) {
                List<String> loginRequired = Arrays.asList(object1.getString("login_required").split("\\+"));
                items.setLogin_required(loginRequired.contains(menuLayout.get(j)) ? 1 : 0);
                // submenus must exist as an object even when empty, or getJSONObject throws; a
                // token with an entry gets its array as JSON text, others an empty string.
                JSONObject submenus = object1.getJSONObject("submenus");
                items.setSubMenuList(submenus.has(menuLayout.get(j)) ? submenus.getJSONArray(menuLayout.get(j)).toString() : "");
                menu.add(items);
            }
        }
        return menu;
    }

    /**
     * Reports an "arrive" or "leave" event to the server as a form POST; the reply is parsed and
     * discarded, and errors are only printed.
     */
    private void storeNotificationSatus(String activity) {
        encryptKey = Encrypt_Decrypt.encrypt("SIGNIN_ENC|" + URLs.Timestamps(), URLs.KEY, URLs.IV);
        Log.i("LOG", "encryptKey: " + encryptKey);
        StringRequest profileReq = new StringRequest(Request.Method.POST, URLs.getBaseUrl() + URLs.STORE_NOTIFICATION_STATUS() + "?access_token=" + encryptKey,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject object = new JSONObject(response);
                            // A missing or non-numeric success field throws here and is swallowed
                            // by the empty catch.
                            int sucess = object.getInt("success");
                        } catch (Exception e) {

                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the request body, so app_id is read from
                // preferences at send time, after saveConfig has stored it.
                Map<String, String> params = new HashMap<String, String>();
                String android_id = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                params.put("app_id", context.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("app_id", ""));
                params.put("activity", activity);
                // device_id is sent only when the platform returns a non-empty ANDROID_ID.
                if (android_id != null && !android_id.equalsIgnoreCase("")) {
                    params.put("device_id", android_id);
                }
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(profileReq);
    }


    /**
     * Cancels any earlier timer first, so at most one runs per instance, then ticks every three
     * seconds on the main thread to watch the scanner.
     */
    public void setThreeSecondTimeUsingRx() {
        try {
            // A failure while cancelling is only logged; the new timer is started regardless.
            if (subscriptionFor3Seconds != null) {
                subscriptionFor3Seconds.unsubscribe();
                subscriptionFor3Seconds = null;
            }

        } catch (Exception e) {

            Log.e(TAG, "ThreeSec timer exe::" + e.getMessage());
        }
        // interval emits 0, 1, 2 and so on every three seconds from subscription; timeInterval
        // wraps each value with the time since the previous one, which the handler ignores.
        subscriptionFor3Seconds = Observable.interval(3, TimeUnit.SECONDS)
                .timeInterval()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(Observable.<TimeInterval<Long>>empty())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "2 mintTimer error :" + throwable.getMessage());
                    }
                })
                .doOnNext(new Action1<TimeInterval<Long>>() {
                    @Override
                    public void call(TimeInterval<Long> aLong) {
                        // Each tick takes one branch in order. A failed scan is retried while
                        // counteFailed is 3 or less. Above 3 the flag and count are reset and the
                        // scan-failed notification is posted. With no failure, a countForCheckScan
                        // above 10 restarts the scan. Starting from zero that is the eleventh
                        // tick, about 33 seconds, unless ScanDevice resets the counter.
                        if (scanDevice != null) {
                            scanDevice.countForCheckScan++;
                            if (scanDevice.isScanFailed && scanDevice.counteFailed <= 3) {
                                Log.e(TAG, "----attempt to re-scan----" + scanDevice.counteFailed);
                                scanDevice.stopHandlers();
                                scanDevice.scanLEDevice();
                            } else if (scanDevice.isScanFailed && scanDevice.counteFailed > 3) {
                                Log.e(TAG, "---countefailed is > 3----");
                                scanDevice.isScanFailed = false;
                                scanDevice.counteFailed = 0;
                                sendScanFailedNotification();
                            } else if (scanDevice.countForCheckScan > 10) {
                                Log.e(TAG, "countForCheckScan::" + scanDevice.countForCheckScan);
                                scanDevice.stopScanning();
                                scanDevice.stopHandlers();
                                scanDevice.scanLEDevice();

                            }
                        }

                    }
                })
                .subscribe();

    }

    /**
     * Stops the timer; calling it with no timer running does nothing.
     */
    public void unsubscribe() {
        if (subscriptionFor3Seconds != null) {
            subscriptionFor3Seconds.unsubscribe();
            subscriptionFor3Seconds = null;
        }
    }

    private int getDiffrentMinute(Date c, Date date2) {

        long diffrence = c.getTime() - date2.getTime();


        long diffrenceMin = diffrence / (1000 * 60);
        int min = (int) (diffrenceMin % 60);

        return min;
    }

    private void onOutRange() {
        try {
            Log.e(TAG, "---- OUT Range ******************");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts a separate notification under id 1001 so it does not replace the beacon notifications
     * at id 1; FLAG_ONE_SHOT lets its pending intent, which brings MainActivity to the top, be
     * used only once.
     */
    private void sendScanFailedNotification() {

        Intent i = new Intent(context, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, i, PendingIntent.FLAG_ONE_SHOT);

        // The channel id comes from a string resource; on Android O and later its channel is
        // created at default importance below before posting.
        String channelId = context.getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.drawable.app_icon) //  notification icon
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(context.getString(R.string.scan_failed_msg))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "ScanFaileChannel",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(1001 /* ID of notification */, notificationBuilder.build());

    }


    /**
     * If BeaconServices is already running, asks the instance registered in ShareIBeaconInfo to
     * scan; otherwise starts the service.
     */
    private void startServiceIfnotRunning() {

        if (isServiceRunning()) {

            Log.e(TAG, " SERVICE IS RUNNING ");
            // A running service that is not registered in ShareIBeaconInfo gets no scan request,
            // only a log line.
            if (ShareIBeaconInfo.INSTANCE.getBeaconServices() != null) {
                ShareIBeaconInfo.INSTANCE.getBeaconServices().startScanning();
            } else {
                Log.e(TAG, " isScanning true ");
            }
        } else {
            Log.e(TAG, "service is not running");
            try {
                String manufacturer = Build.MANUFACTURER;
                // For a fixed set of manufacturers the service is started as a foreground service,
                // elsewhere with a plain startService. On Android O and later a plain start from
                // the background can throw IllegalStateException, which is only logged here.
                if (manufacturer.equalsIgnoreCase("xiaomi") || manufacturer.equalsIgnoreCase("oppo") || manufacturer.equalsIgnoreCase("vivo") ||
                        manufacturer.equalsIgnoreCase("Honor") || manufacturer.equalsIgnoreCase("huawei")) {
                    Intent serviceIntent = new Intent(context, BeaconServices.class);
                    ContextCompat.startForegroundService(context, serviceIntent);
                } else {
                    Intent serviceIntent = new Intent(context, BeaconServices.class);
                    context.startService(serviceIntent);
                }
            } catch (Exception e) {
                Log.e(TAG, " Exccc :   " + e.toString());
            }
        }
    }

    /**
     * Looks for BeaconServices among the running services; since Android O getRunningServices
     * reports only the caller's own services, which covers this check. Any exception counts as not
     * running.
     */
    private boolean isServiceRunning() {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                // Matched ignoring case against the fully qualified class name.
                if (BeaconServices.class.getName().equalsIgnoreCase(service.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

}
