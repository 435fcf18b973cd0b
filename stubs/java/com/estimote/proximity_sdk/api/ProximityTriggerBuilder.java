package com.estimote.proximity_sdk.api;

import android.app.Notification;
import android.content.Context;

/**
 * Stand-in for the Estimote Proximity SDK's trigger builder.
 */
public class ProximityTriggerBuilder {

    private Notification notification;

    /**
     * The context is ignored here, unlike the SDK's builder, which keeps it.
     */
    public ProximityTriggerBuilder(Context context) {
    }

    public ProximityTriggerBuilder displayNotificationWhenInProximity(Notification notification) {
        this.notification = notification;
        return this;
    }

    public ProximityTrigger build() {
        return new ProximityTrigger(notification);
    }
}
