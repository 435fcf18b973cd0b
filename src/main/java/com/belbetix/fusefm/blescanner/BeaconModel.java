/*
 * A plain mutable holder: each field keeps its Java default (null, 0 or false) until a setter
 * runs, and nothing ties one field to another. Every field type is serializable, so the whole
 * object, list and date included, can travel in an intent extra.
 */
package com.belbetix.fusefm.blescanner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * An iBeacon as ScanDevice decodes it, and whether it is in range; sent with the in/out of range broadcasts.
 */
public class BeaconModel implements Serializable {

    /**
     * Without equals or hashCode, two models of the same beacon compare by identity.
     */
    private String deviceMacaddress;
    /**
     * deviceRssi and rssi are set separately; nothing here derives one from the other.
     */
    private int deviceRssi;
    private ArrayList<Integer> rssilist;
    private int count;
    private int rssi;
    private String beaconUUID;
    private int beaconMajor;
    private int beaconMinor;
    /**
     * False until setInRange(true), so a fresh model counts as out of range.
     */
    private boolean inRange;
    private Date beaconDate;

    public String getDeviceMacaddress() {
        return deviceMacaddress;
    }

    public void setDeviceMacaddress(String deviceMacaddress) {
        this.deviceMacaddress = deviceMacaddress;
    }

    public int getDeviceRssi() {
        return deviceRssi;
    }

    public void setDeviceRssi(int deviceRssi) {
        this.deviceRssi = deviceRssi;
    }

    public void setRssilist(ArrayList<Integer> rssilist) {
        this.rssilist = rssilist;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getBeaconUUID() {
        return beaconUUID;
    }

    public void setBeaconUUID(String beaconUUID) {
        this.beaconUUID = beaconUUID;
    }

    public void setBeaconMajor(int beaconMajor) {
        this.beaconMajor = beaconMajor;
    }

    public void setBeaconMinor(int beaconMinor) {
        this.beaconMinor = beaconMinor;
    }

    public boolean isInRange() {
        return inRange;
    }

    public void setInRange(boolean inRange) {
        this.inRange = inRange;
    }

    public void setBeaconDate(Date beaconDate) {
        this.beaconDate = beaconDate;
    }
}
