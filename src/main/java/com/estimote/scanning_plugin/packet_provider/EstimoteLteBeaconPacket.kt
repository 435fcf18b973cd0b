/*
 * One LTE beacon's decoded packet; as a data class, packets are equal only when all nine fields,
 * rssi and timestamp included, match.
 */
package com.estimote.scanning_plugin.packet_provider

import com.estimote.internal_plugins_api.scanning.DeviceType

data class EstimoteLteBeaconPacket(
    val serialNumber: String,
    val deviceType: DeviceType,
    val bootloaderVersion: String,
    val firmwareVersion: String,
    val shakeToConnect: Boolean,
    val nearToConnect: Boolean,
    val macAddress: EstimoteMacAddress,
    val rssi: Int,
    val timestampNanos: Long
)
