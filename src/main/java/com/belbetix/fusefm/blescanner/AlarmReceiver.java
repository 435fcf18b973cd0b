package com.belbetix.fusefm.blescanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.belbetix.fusefm.Volley.BeaconServices;

/**
 * Armed by BeaconServices a minute after it starts: keeps the beacon service running while beacons are on.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        keepBeaconServiceRunning(context);
    }

    /** Starts BeaconServices as a foreground service while prefs "Login" beacon_status is "on". */
    static void keepBeaconServiceRunning(Context context) {
        if (context.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("beacon_status", "").equalsIgnoreCase("on")) {
            Intent service = new Intent(context, BeaconServices.class);
            service.setAction(BeaconServices.ACTION_START_FOREGROUND_SERVICE);
            ContextCompat.startForegroundService(context, service);
        }
    }
}
