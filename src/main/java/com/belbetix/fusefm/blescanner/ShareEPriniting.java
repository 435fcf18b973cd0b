/*
 * One eager instance per process; its manager stays null until set, and BackgroundBTService treats
 * null as no scanner yet, so clearing it re-enables that restart path.
 */
package com.belbetix.fusefm.blescanner;

import com.belbetix.fusefm.estimote.NotificationsManager;

/**
 * Holds the process's running NotificationsManager.
 */
public class ShareEPriniting {

    public static final ShareEPriniting INSTANCE = new ShareEPriniting();

    private NotificationsManager notificationManager;

    public NotificationsManager getNotificationManager() {
        return notificationManager;
    }

    public void setNotificationManager(NotificationsManager notificationManager) {
        this.notificationManager = notificationManager;
    }
}
