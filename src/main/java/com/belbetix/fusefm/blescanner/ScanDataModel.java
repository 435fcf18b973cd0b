/*
 * A mutable holder filled by setters; the MAC address and name can be set but have no getters
 * here, while device, RSSI and record are read back.
 */
package com.belbetix.fusefm.blescanner;

import android.bluetooth.BluetoothDevice;

/**
 * A scan result waiting in ScanDevice's queue to be decoded.
 */
public class ScanDataModel {

    private String deviceMacaddress;
    private String deviceName;
    private BluetoothDevice mDevice;
    private int rssi;
    private byte[] scanRecord;

    public void setDeviceMacaddress(String deviceMacaddress) {
        this.deviceMacaddress = deviceMacaddress;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public BluetoothDevice getmDevice() {
        return mDevice;
    }

    public void setmDevice(BluetoothDevice mDevice) {
        this.mDevice = mDevice;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    /**
     * Stores the caller's array itself, not a copy, so changing that array later changes what is
     * decoded.
     */
    public void setScanRecord(byte[] scanRecord) {
        this.scanRecord = scanRecord;
    }
}
