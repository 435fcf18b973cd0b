package com.urbanairship.util;

import android.app.ActivityThread;
import android.content.pm.ApplicationInfo;

/**
 * Stand-in for Urban Airship's ManifestUtils: the running application's ApplicationInfo.
 */
public class ManifestUtils {

    public static ApplicationInfo getApplicationInfo() {
        return ActivityThread.currentApplication().getApplicationInfo();
    }
}
