/*
 * One scan hit: its device, signal strength, advertisement record and a timestamp in nanoseconds
 * since boot.
 */
package com.estimote.scanning_plugin.packet_provider.scanner

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanRecord

data class EstimoteScanResult(
    val device: BluetoothDevice,
    val rssi: Int,
    val scanRecord: ScanRecord,
    val timestampNanosSinceBoot: Long
)
