package com.estimote.proximity_sdk.api;

import android.app.Notification;

/**
 * Stand-in for the Estimote Proximity SDK's trigger, a device SDK that shows a notification near a beacon.
 * With no Estimote radio here, a started trigger only holds its notification until it is stopped.
 */
public class ProximityTrigger {

    private final Notification notification;

    ProximityTrigger(Notification notification) {
        this.notification = notification;
    }

    public Handler start() {
        return new Handler() {
            private boolean running = true;

            @Override
            public void stop() {
                running = false;
            }
        };
    }

    public interface Handler {
        void stop();
    }
}
