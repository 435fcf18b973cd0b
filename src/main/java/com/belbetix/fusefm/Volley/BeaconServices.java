/*
 * An Android Service that keeps beacon scanning going and hands control to Estimote proximity
 * monitoring. onCreate registers the service with ShareIBeaconInfo, gets the Bluetooth adapter,
 * starts a HandlerThread on Android 8+ and sets a one-minute exact alarm aimed at AlarmReceiver.
 * onStartCommand makes the service a foreground service (on Oreo+, or when started with the
 * explicit action) and starts scanning if Bluetooth is on. startBeaconProcess reads the beacon
 * settings and asks AppController to start monitoring or launches MainActivity, then may wait and
 * post to the handler thread. onDestroy tears the scanner down and clears the shared references
 * that still point at this instance.
 */
package com.belbetix.fusefm.Volley;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbetix.fusefm.MainActivity;
import com.belbetix.fusefm.blescanner.AlarmReceiver;
import com.belbetix.fusefm.blescanner.ShareEPriniting;
import com.belbetix.fusefm.blescanner.ShareIBeaconInfo;
import com.belbetix.fusefm.estimote.NotificationsManager;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BeaconServices extends Service {

    private static final String TAG = BeaconServices.class.getSimpleName ();
    BeaconServices beaconServices;
    AppController instancia;

    private MyHandlerThread thread;


    BluetoothManager bluetoothManager;
    BluetoothAdapter btAdapter;
    private Timer timer;
    private TimerTask timerTask;
    private int counter = 0;
    private NotificationsManager sharedNotificationsManager;
    /**
     * 10,000 ms. Used as the sleepProcess wait and as both the delay and the period of startTimer.
     */
    private int TIME = 10 * 1000;
    private Context ctx;
    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;

    NotificationsManager notificationsManager;
    boolean isBound = false;
    /**
     * onStartCommand compares the incoming action with this string. Below Oreo it is the only
     * route to foreground mode.
     */
    public static final String ACTION_START_FOREGROUND_SERVICE = "com.belbetix.drumcreechurch.START_FOREGROUND_SERVICE";

    /**
     * Keeps the given context, but onCreate and onStartCommand both replace ctx with the service
     * itself once the system drives its lifecycle.
     */
    public BeaconServices(Context ctx) {
        this.ctx = ctx;
        Log.i ( TAG, "BeaconServices class" );
    }

    /**
     * The handler is assigned from outside in onCreate after start(), and it is only used to post
     * messages onto this thread's looper.
     */
    private class MyHandlerThread extends HandlerThread {
        Handler handler;

        public MyHandlerThread(String name) {
            super ( name );
        }

        @Override
        protected void onLooperPrepared() {
        }
    }

    /**
     * The system instantiates a manifest-declared service through this no-argument constructor.
     */
    public BeaconServices() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new LocalBinder, but every binder returns this same service instance.
        return new LocalBinder ();
    }

    public class LocalBinder extends Binder {
        public BeaconServices getService() {
            // Return this service instance so clients can call public methods
            return BeaconServices.this;
        }
    }


    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        super.onCreate ();
        ctx = this;
        Log.e ( TAG, " Beacon Service oncreate " );
        // Only the first instance to be created is registered. onDestroy clears the slot only if
        // it still holds this instance.
        if (ShareIBeaconInfo.INSTANCE.getBeaconServices () == null) {
            ShareIBeaconInfo.INSTANCE.setBeaconServices ( this );
        }
        bluetoothManager = (BluetoothManager) (ctx.getSystemService ( Context.BLUETOOTH_SERVICE ));
        btAdapter = bluetoothManager.getAdapter ();
        String manufacturer = Build.MANUFACTURER;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.e ( TAG, "foreground service" );
            // startBeaconProcess' messages go to this thread
            thread = new MyHandlerThread ( TAG );
            thread.start ();
            // getLooper blocks until the started thread has prepared its looper, so start() must
            // come first.
            thread.handler = new Handler ( thread.getLooper () );
        } else {
            if (manufacturer.equalsIgnoreCase ( "xiaomi" ) || manufacturer.equalsIgnoreCase ( "oppo" ) || manufacturer.equalsIgnoreCase ( "vivo" ) || manufacturer.equalsIgnoreCase ( "Honor" ) || manufacturer.equalsIgnoreCase ( "huawei" )) {

            }
        }

        // Runs on every onCreate. Because the PendingIntent is identical each time, a recreated
        // service reschedules the same alarm rather than adding another.
        setAlarmForService ();
        boolean bluetoothEnabled = btAdapter.isEnabled ();
    }

    /**
     * Prefers the NotificationsManager shared through ShareEPriniting and calls startScanning on
     * it. If none has ever been shared or cached in sharedNotificationsManager, it builds its own
     * manager in notificationsManager instead, which onDestroy and stopForegroundService later
     * stop.
     */
    public void startScanning() {

        // Logs the cached manager as it was before the refresh below.
        Log.e ( TAG, "notificationManager ==" + sharedNotificationsManager );


        if (ShareEPriniting.INSTANCE.getNotificationManager () != null) {
            sharedNotificationsManager = ShareEPriniting.INSTANCE.getNotificationManager ();
        }
        if (sharedNotificationsManager == null) {
            notificationsManager = new NotificationsManager ( ctx );

        } else {
            sharedNotificationsManager.startScanning ();
        }
    }

    public NotificationsManager getNotificationsManager() {
        return notificationsManager;
    }

    /**
     * Builds a "Checking For Beacons ..." notification on the "content_channel" channel whose tap
     * opens MainActivity, creates that channel on Oreo+ first, then starts foreground mode.
     */
    public void startForegroundService() {
        Intent notificationIntent = new Intent ( this.ctx.getApplicationContext (), MainActivity.class );

        PendingIntent pendingIntent = PendingIntent.getActivity ( this.ctx.getApplicationContext (), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT );

        NotificationCompat.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder ( this.ctx, "content_channel" )
                    .setOnlyAlertOnce ( false )
                    .setAutoCancel ( true )
                    .setSmallIcon ( getApplicationInfo ().icon )
                    .setSmallIcon ( android.R.drawable.ic_dialog_info )
                    .setContentTitle ( "Checking For Beacons ..." )
                    .setPriority ( NotificationCompat.PRIORITY_HIGH )
                    .setContentIntent ( pendingIntent );
        } else {
            builder = new NotificationCompat.Builder ( this.ctx, "content_channel" )
                    .setOnlyAlertOnce ( false )
                    .setAutoCancel ( true )
                    .setSmallIcon ( getApplicationInfo ().icon )
                    .setSmallIcon ( android.R.drawable.ic_dialog_info )
                    .setContentTitle ( "Checking For Beacons ..." )
                    .setPriority ( NotificationCompat.PRIORITY_HIGH )
                    .setContentIntent ( pendingIntent );
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a duplicate, so calling this
            // again is harmless.
            NotificationChannel notificationChannel = new NotificationChannel ( "content_channel", "Channel Name", NotificationManager.IMPORTANCE_HIGH );
            NotificationManager mNotificationManager = (NotificationManager) getSystemService ( Context.NOTIFICATION_SERVICE );
            mNotificationManager.createNotificationChannel ( notificationChannel );
            builder.setChannelId ( "content_channel" );
        }
        TaskStackBuilder stackBuilder = TaskStackBuilder.create ( this.ctx );
        stackBuilder.addNextIntent ( notificationIntent );
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent (
                0,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        // Replaces the content intent set on the builder above, so a tap uses the TaskStackBuilder
        // back stack.
        builder.setContentIntent ( resultPendingIntent );

        // The id is fixed, so repeated calls update one notification instead of stacking new ones.
        startForeground ( 567934, builder.build () );
    }

    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent paramIntent, int flags, int startId) {
        ctx = this;
        // From Oreo on, and when started with ACTION_START_FOREGROUND_SERVICE, it runs as a foreground service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || (paramIntent != null && ACTION_START_FOREGROUND_SERVICE.equals ( paramIntent.getAction () ))) {
            startForegroundService ();
            if (btAdapter.isEnabled ()) {
                startScanning ();
            }
        }
        setScanStartOnStartCommand ();
        // START_STICKY lets the system recreate the service after it is killed, with a null
        // intent, which is why paramIntent is null-checked above.
        return START_STICKY;

    }

    /**
     * Acts only below Oreo. For the listed manufacturers (compared case-insensitively) it does
     * nothing; on other devices it scans when Bluetooth is on.
     */
    @SuppressLint("NewApi")
    public void setScanStartOnStartCommand() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            String manufacturer = Build.MANUFACTURER;
            if (manufacturer.equalsIgnoreCase ( "xiaomi" ) || manufacturer.equalsIgnoreCase ( "oppo" ) || manufacturer.equalsIgnoreCase ( "vivo" ) || manufacturer.equalsIgnoreCase ( "Honor" ) || manufacturer.equalsIgnoreCase ( "huawei" )) {

            } else {
                Log.e ( TAG, "background service" );
                if (btAdapter.isEnabled ()) {

                    startScanning ();
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy ();
        Log.e ( TAG, " On Destroy " );
        // This field is set only when startScanning created its own manager, so a manager shared
        // through ShareEPriniting is not stopped here.
        if (notificationsManager != null) {
            notificationsManager.unsubscribe ();
            notificationsManager.stopScanning ();
            LocalBroadcastManager.getInstance ( this ).unregisterReceiver ( notificationsManager.beaconListerners );
        }
        // a later BeaconServices holds its own instance and NotificationsManager
        if (ShareIBeaconInfo.INSTANCE.getBeaconServices () == this) {
            ShareIBeaconInfo.INSTANCE.setBeaconServices ( null );
        }
        // A reference comparison, so only the manager this service owns is cleared from the shared
        // holder.
        if (ShareEPriniting.INSTANCE.getNotificationManager () == notificationsManager) {
            ShareEPriniting.INSTANCE.setNotificationManager ( null );
        }

        // Whether this implicit broadcast is received depends on receivers registered for that
        // action.
        sendBroadcast ( new Intent ( "com.belbetix.drumcreechurch.RestartSensor" ) );
        // onCreate creates the thread only on Oreo+, so below Oreo the timer is cancelled instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            stopTimerTask ();
        } else {
            thread.quit ();
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Schedules a restart of this service 5 seconds after the app's task is removed.
        Intent restartServiceIntent = new Intent ( getApplicationContext (), BeaconServices.class );
        // With FLAG_ONE_SHOT the PendingIntent can fire only once.
        PendingIntent restartServicePendingIntent = PendingIntent.getService ( this, 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT );
        AlarmManager alarmService = (AlarmManager) getSystemService ( Context.ALARM_SERVICE );
        // trigger time is based on elapsed realtime, so the alarm type must match it
        alarmService.set ( AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime () + 5000, restartServicePendingIntent );
        super.onTaskRemoved ( rootIntent );
    }

    /**
     * Example: the Estimote packet service is not running, the app is in the background and
     * beacon_status is "On" with a non-empty id and token. The service calls
     * AppController.startedProximityService, or opens MainActivity with STARTUP "true" when no
     * AppController is registered. Every branch ends with sendMessage on Oreo+.
     */
    public void startBeaconProcess() {
        if (!isMyServiceRunning ()) {

            if (!isAppOnForeground ( this )) {

                SharedPreferences sp = getSharedPreferences ( "Login", MODE_PRIVATE );
                String beaconAppId = sp.getString ( "beacon_appid", "" );
                String beaconAppToken = sp.getString ( "beacon_apptoken", "" );
                String beaconStatus = sp.getString ( "beacon_status", "" );
                // All three settings are required, so an empty id or token skips starting even
                // when the status is on.
                if (beaconStatus.equalsIgnoreCase ( "on" ) && (!beaconAppId.equals ( "" ) && !beaconAppToken.equals ( "" ))) {

                    instancia = AppController.getInstance ();

                    if (instancia != null) {
                        instancia.startedProximityService ( beaconAppId, beaconAppToken );
                        Log.i ( "service", "Beacon Services is trying to open the application" );
                    } else {
                        Intent restIntent = new Intent ( this, MainActivity.class );
                        restIntent.putExtra ( "STARTUP", "true" );
                        // NEW_TASK is needed because startActivity is called from a Service
                        // context, not from an Activity.
                        restIntent.addFlags ( Intent.FLAG_ACTIVITY_NEW_TASK );
                        startActivity ( restIntent );
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    sendMessage ();
                }
            } else {
                Log.i ( "service", "Application is on Foreground" );
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    sendMessage ();
                }
            }
        } else {
            Log.i ( "service", "Beacon Scanning is running " );
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                sendMessage ();
            }
        }


    } // end startBeaconProcess


    public AppController getInstancia() {
        return instancia;
    }

    public void setInstancia(AppController instancia) {
        this.instancia = instancia;
    }

    /**
     * In the background it first blocks the calling thread for TIME (10 s). Then it posts an arg1
     * = 0 message to the handler thread. On any exception it sleeps and posts again.
     * thread.handler exists only on Oreo+, which matches the version checks in every caller.
     */
    private void sendMessage() {
        try {
            if (isAppIsInBackground ( this )) {
                sleepProcess ();
            }

            Message msg = thread.handler.obtainMessage ();
            msg.arg1 = 0;
            thread.handler.sendMessage ( msg );
        } catch (Exception ex) {
            Log.e ( "service", "Beacon Services error: " + ex.getMessage () );
            sleepProcess ();
            Message msg = thread.handler.obtainMessage ();
            msg.arg1 = 0;
            thread.handler.sendMessage ( msg );
        }
    }


    /**
     * Waits on this service's monitor until the deadline and recomputes the remaining time after
     * each early return. Example: with a deadline of t0+10000, a wake-up at t0+4000 waits 6000 ms
     * more. Exceptions are swallowed, and the loop continues.
     */
    public void sleepProcess() {
        long t = System.currentTimeMillis () + TIME;

        while (System.currentTimeMillis () < t) {
            synchronized (this) {
                try {

                    wait ( t - System.currentTimeMillis () );

                } catch (Exception e) {
                }

            }

        }

    }


    @SuppressWarnings("deprecation")
    @SuppressLint("InlinedApi")
    private boolean isAppIsInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService ( Context.ACTIVITY_SERVICE );
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses ();
            if (runningProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String activeProcess : processInfo.pkgList) {
                            if (activeProcess.equals ( context.getPackageName () )) {
                                isInBackground = false;
                            }
                        }
                    }
                }
            }
        } else {
            // Before API 21 only the single top task is inspected.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks ( 1 );
            ComponentName componentInfo = taskInfo.get ( 0 ).topActivity;
            if (componentInfo.getPackageName ().equals ( context.getPackageName () )) {
                isInBackground = false;
            }
        }

        return isInBackground;
    }



    /**
     * Example: startTimer(5) logs 5 after 10 s, then 6 after 20 s and so on, because the counter
     * is logged before it is incremented.
     */
    public void startTimer(int count) {
        counter = count;
        timer = new Timer (); //recreate new

        initializeTimerTask ();
        timer.scheduleAtFixedRate ( timerTask, TIME, TIME );


    }


    /**
     * run executes on the Timer's own background thread, not on the main thread.
     */
    public void initializeTimerTask() {

        timerTask = new TimerTask () {
            public void run() {
                Log.i ( "in timer", "in timer ++++ " + (counter++) );

            }
        };
    }


    public void stopTimerTask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel ();
            // Clearing the field lets startTimer build a new Timer, because a cancelled Timer
            // cannot schedule again.
            timer = null;
        }
    }


    /**
     * Matches the process name exactly against the package name, unlike isAppIsInBackground, which
     * checks pkgList. A null process list counts as not in the foreground.
     */
    private boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService ( Context.ACTIVITY_SERVICE );
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses ();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName ();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals ( packageName )) {
                return true;
            }
        }
        return false;
    }


    /**
     * Same exact class-name check as AppController.isMyServiceRunning.
     */
    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService ( Context.ACTIVITY_SERVICE );
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices ( Integer.MAX_VALUE )) {
            if ("com.estimote.scanning_plugin.packet_provider.service.PacketProviderWrapperService".equals ( service.service.getClassName () )) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory ();
        Log.i ( TAG, "onLowMemory()" );
    }

    /**
     * Stops the owned manager with any exception logged, removes the notification, cancels the
     * pending alarm and finally stops the service.
     */
    public void stopForegroundService() {
        Log.e ( TAG, "Stop foreground service." );

        try {
            if (notificationsManager != null) {
                notificationsManager.unsubscribe ();
                notificationsManager.stopScanning ();
            } else {
                Log.e ( TAG, " scan device null " );
            }
        } catch (Exception exe) {
            Log.e ( TAG, "exe : " + exe.getMessage () );
        }
        // Stop foreground service and remove the notification.
        stopForeground ( true );

        // Both fields are set only by setAlarmForService, which onCreate calls.
        if (alarmMgr != null && alarmIntent != null) {
            Log.e ( TAG, "--- Cancel alarms -------" );
            alarmMgr.cancel ( alarmIntent );
        }
        // Stop the foreground service.
        stopSelf ();
    }


    /**
     * Example: at 10:00:30 wall-clock time the alarm targets 10:01:30 (RTC_WAKEUP). The alarm
     * fires once. API 23+ uses an exact alarm that may fire while the device is idle, API 19–22 an
     * exact alarm, and older versions a plain set.
     */
    private void setAlarmForService() {
        alarmMgr = (AlarmManager) ctx.getSystemService ( Context.ALARM_SERVICE );
        Intent alarmReceiverIntent = new Intent ( ctx, AlarmReceiver.class );
        // The same request code and intent give the same PendingIntent, so a new alarm replaces
        // any pending one, and stopForegroundService's cancel matches it.
        alarmIntent = PendingIntent.getBroadcast ( ctx, 0, alarmReceiverIntent, 0 );
        Calendar nextNotifyTime = Calendar.getInstance ();
        nextNotifyTime.setTimeInMillis ( System.currentTimeMillis () );
        nextNotifyTime.add ( Calendar.MINUTE, 1 );   // trigger one minute from now
        long trigger_time = nextNotifyTime.getTimeInMillis ();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.e ( TAG, "- - - setAlarmForService -- >=23 " );
            alarmMgr.setExactAndAllowWhileIdle ( AlarmManager.RTC_WAKEUP, trigger_time, alarmIntent );
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Log.e ( TAG, "- - - setAlarmForService -- >=19 " );
            alarmMgr.setExact ( AlarmManager.RTC_WAKEUP, trigger_time, alarmIntent );
        } else {
            Log.e ( TAG, "- - - setAlarmForService -- < 19 " );
            alarmMgr.set ( AlarmManager.RTC_WAKEUP, trigger_time, alarmIntent );
        }

    }

}
