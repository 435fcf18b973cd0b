package com.urbanairship;

/**
 * Stand-in for the Urban Airship SDK (not served by any registry): the one shared instance and its push manager,
 * which keeps in memory the tags, the channel id and the notifications switch that the app sets.
 */
public class UAirship {

    private static final UAirship shared = new UAirship();

    private final PushManager pushManager = new PushManager();

    public static UAirship shared() {
        return shared;
    }

    public PushManager getPushManager() {
        return pushManager;
    }
}
