package com.estimote.proximity_sdk.api;

/**
 * Stand-in for the Estimote Proximity SDK's observer: only the type of its running observation.
 */
public interface ProximityObserver {

    interface Handler {
    }
}
