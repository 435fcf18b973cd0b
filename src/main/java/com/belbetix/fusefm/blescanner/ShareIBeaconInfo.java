/*
 * A single eagerly built instance per process; getBeaconServices returns null until a service has
 * been set, so callers must check for null.
 */
package com.belbetix.fusefm.blescanner;

import com.belbetix.fusefm.Volley.BeaconServices;

/**
 * Holds the process's running BeaconServices.
 */
public class ShareIBeaconInfo {

    public static final ShareIBeaconInfo INSTANCE = new ShareIBeaconInfo();

    private BeaconServices beaconServices;

    public BeaconServices getBeaconServices() {
        return beaconServices;
    }

    public void setBeaconServices(BeaconServices beaconServices) {
        this.beaconServices = beaconServices;
    }
}
