package com.estimote.scanning_plugin.packet_provider.parsers

import android.os.ParcelUuid
import com.estimote.internal_plugins_api.scanning.DeviceType
import com.estimote.scanning_plugin.common.toHex
import com.estimote.scanning_plugin.packet_provider.EstimoteLteBeaconPacket
import com.estimote.scanning_plugin.packet_provider.EstimoteMacAddress
import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanResultParser
import java.nio.ByteBuffer
import java.util.UUID
import kotlin.experimental.and

internal class EstimoteLteParser : EstimoteScanResultParser<EstimoteLteBeaconPacket> {

    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))
    private val ESTIMOTE_MANUFACTURER_ID = 0x015D
    // Empty packet for fallback usage.
    private val emptyManufacturerDataBytes = byteArrayOf(0, 0, 0, 0, 0, 0)

    /**
     * Expects service data the recognizer has already accepted, at least 20 bytes long. Shorter
     * data makes the relative reads below throw BufferUnderflowException.
     */
    override fun parse(result: EstimoteScanResult): EstimoteLteBeaconPacket {
        val serviceDataBytes = result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)
        val manufacturerDataBytes = result.scanRecord.getManufacturerSpecificData(ESTIMOTE_MANUFACTURER_ID)

        // Wrap bytes into the ByteBuffer.
        // Fallback is made, because manufacturerDataBytes could be null or too short to hold the flags.
        val buffers = Pair(ByteBuffer.wrap(serviceDataBytes),
                ByteBuffer.wrap(manufacturerDataBytes?.takeIf { it.size >= 2 } ?: emptyManufacturerDataBytes))

        // Each helper sets its own absolute position before reading, so the order of these calls
        // does not matter.
        return EstimoteLteBeaconPacket(
                // Device id.
                serialNumber = getDeviceId(buffers),
                // Device type.
                deviceType = getDeviceType(buffers),
                // Bootloader version
                bootloaderVersion = getBootloaderVersion(buffers),
                // Application version.
                firmwareVersion = getApplicationVersion(buffers),
                // Connectivity settings.
                shakeToConnect = getShakeToConnect(buffers),
                nearToConnect = getNearToConnect(buffers),
                // MAC address of the scanned device.
                macAddress = EstimoteMacAddress(result.device.address),
                // RSSI value.
                rssi = result.rssi,
                // TimestampNanosSinceBoot
                timestampNanos = result.timestampNanosSinceBoot)
    }

    // Private helper function to get deviceId information.
    private fun getDeviceId(buffers: Pair<ByteBuffer, ByteBuffer>): String {
        val serialNumberBytes = ByteArray(16)
        // Byte 0 holds the frame type, and the serial number fills bytes 1 to 16.
        buffers.first.position(1)
        buffers.first.get(serialNumberBytes, 0, 16)

        return serialNumberBytes.toHex()
    }

    // Private helper function to get deviceType information.
    private fun getDeviceType(buffers: Pair<ByteBuffer, ByteBuffer>): DeviceType {
        return DeviceType.LTE_BEACON
    }

    // Private helper function to get bootloaderVersion information.
    private fun getBootloaderVersion(buffers: Pair<ByteBuffer, ByteBuffer>): String {
        val bootloaderVersionBytes = ByteArray(2)

        buffers.first.position(18)
        buffers.first.get(bootloaderVersionBytes, 0, 2)

        // Major and minor come from the high and low nibble of byte 19, and patch from the high
        // nibble of byte 18. Bytes 0x30 and 0x12 give "1.2.3".
        val major = toVersionOctet(bootloaderVersionBytes[1].toInt().shr(4))
        val minor = toVersionOctet(bootloaderVersionBytes[1])
        val patch = toVersionOctet(bootloaderVersionBytes[0].toInt().shr(4))

        return "$major.$minor.$patch"
    }

    // Private helper function to get firmwareVersion information.
    private fun getApplicationVersion(buffers: Pair<ByteBuffer, ByteBuffer>): String {
        val applicationVersion = ByteArray(2)

        buffers.first.position(17)
        buffers.first.get(applicationVersion, 0, 2)

        // Major is the low nibble of byte 18, and minor and patch are the high and low nibble of
        // byte 17. Bytes 0x45 and 0x02 give "2.4.5".
        val major = toVersionOctet(applicationVersion[1])
        val minor = toVersionOctet(applicationVersion[0].toInt().shr(4))
        val patch = toVersionOctet(applicationVersion[0])

        return "$major.$minor.$patch"
    }

    // Private helper function to get shakeToConnect value.
    private fun getShakeToConnect(buffers: Pair<ByteBuffer, ByteBuffer>): Boolean {
        // The absolute get does not move the position. With the zero-filled fallback, both connect
        // flags read false.
        val flags = buffers.second.get(1).and(0x0001)
        return flags > 0
    }

    // Private helper function to get nearToConnect value.
    private fun getNearToConnect(buffers: Pair<ByteBuffer, ByteBuffer>): Boolean {
        // Bit 1 of the same flags byte that holds shake-to-connect in bit 0.
        val flags = buffers.second.get(1).and(0x2)
        return flags > 0
    }

    /**
     * Keeps only the low nibble, so every version part is in 0 to 15.
     */
    private fun toVersionOctet(byte: Byte): String {
        return byte.and(0xF).toString()
    }

    /**
     * The mask also drops the sign bits that shr copies in from a negative byte.
     */
    private fun toVersionOctet(int: Int): String {
        return int.and(0xF).toString()
    }
}
