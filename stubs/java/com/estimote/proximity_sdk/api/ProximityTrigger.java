package com.estimote.proximity_sdk.api;

import android.app.Notification;

/**
 * Stand-in for the Estimote Proximity SDK's trigger, a device SDK that shows a notification near a beacon.
 * With no Estimote radio here, a trigger only holds its notification.
 */
public class ProximityTrigger {

    private final Notification notification;

    ProximityTrigger(Notification notification) {
        this.notification = notification;
    }

    public Handler start() {
        return new Handler() {
        };
    }

    public interface Handler {
    }
}
