/*
 * Reads and writes a "beacon" prefs file kept apart from "Login"; apply saves in the background,
 * so a write is visible in memory at once but not yet on disk. startPowerSaverIntent needs a
 * MainActivity context, or its cast throws.
 */
package com.belbetix.fusefm.blescanner;

import android.content.Context;

import com.belbetix.fusefm.MainActivity;

public class Utils {

    public static String getStringFromPref(Context context, String key, String defaultValue) {
        return context.getSharedPreferences("beacon", Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void setStringToPref(Context context, String key, String value) {
        context.getSharedPreferences("beacon", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** Opens the manufacturer's auto-start (power saver) screen for this app. */
    public static void startPowerSaverIntent(Context context) {
        ((MainActivity) context).checkAutoStartUpApp();
    }
}
