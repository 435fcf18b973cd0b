/*
 * Decides whether a scan result is an LTE beacon connectivity frame. The service data under the
 * Estimote service UUID must be present, have frame type 0 in its low nibble and hold at least 20
 * bytes. Its application and bootloader versions must also both decode to 15.15.15. Each version
 * reader sets the buffer position itself before reading, so the order of the two calls does not
 * change the result.
 */
package com.estimote.scanning_plugin.packet_provider.recognizers

import android.os.ParcelUuid
import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanResultRecognizer
import java.nio.ByteBuffer
import java.util.UUID
import kotlin.experimental.and

internal class EstimoteLteRecognizer : EstimoteScanResultRecognizer {

    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))
    private var ESTIMOTE_CONNECTIVITY_FRAME_TYPE = 0x0
    // Service data must contain bytes up to the end of the bootloader version field.
    private val ESTIMOTE_LTE_MIN_SERVICE_DATA_LENGTH = 20

    override fun recognize(result: EstimoteScanResult): Boolean {
        // Only the low nibble of byte 0 is the frame type, so first bytes such as 0x10 or 0xA0
        // still match.
        return if (result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID) != null &&
                result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID).isNotEmpty() &&
                result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)[0]
                        .toInt()
                        .and(0x0F) == ESTIMOTE_CONNECTIVITY_FRAME_TYPE) {
            val serviceDataBytes = result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)
            // This check runs before any read, so a short frame returns false instead of a buffer
            // underflow when index 19 is read.
            if (serviceDataBytes.size < ESTIMOTE_LTE_MIN_SERVICE_DATA_LENGTH) {
                false
            } else {
                val serviceDataBuffer = ByteBuffer.wrap(serviceDataBytes)
                // Both strings equal 15.15.15 only when bytes 17, 18 and 19 are all 0xFF. The two
                // fields share byte 18: its low nibble is the application major and its high
                // nibble is the bootloader patch.
                getApplicationVersion(serviceDataBuffer) == "15.15.15" && getBootloaderVersion(serviceDataBuffer) == "15.15.15"
            }
        } else {
            false
        }
    }

    // Private helper function to get bootloaderVersion information.
    private fun getBootloaderVersion(buffer: ByteBuffer): String {
        val bootloaderVersionBytes = ByteArray(2)

        buffer.position(18)
        buffer.get(bootloaderVersionBytes, 0, 2)

        // Masking after the shift removes sign extension: 0xF0 becomes -16, shifts to -1, and
        // masks to 15.
        val major = toVersionOctet(bootloaderVersionBytes[1].toInt().shr(4))
        val minor = toVersionOctet(bootloaderVersionBytes[1])
        val patch = toVersionOctet(bootloaderVersionBytes[0].toInt().shr(4))

        return "$major.$minor.$patch"
    }

    // Private helper function to get firmwareVersion information.
    private fun getApplicationVersion(buffer: ByteBuffer): String {
        val applicationVersion = ByteArray(2)

        buffer.run {
            position(17)
            get(applicationVersion, 0, 2)
        }

        val major = toVersionOctet(applicationVersion[1])
        val minor = toVersionOctet(applicationVersion[0].toInt().shr(4))
        val patch = toVersionOctet(applicationVersion[0])
        return "$major.$minor.$patch"
    }

    private fun toVersionOctet(byte: Byte): String {
        return byte.and(0xF).toString()
    }

    private fun toVersionOctet(int: Int): String {
        return int.and(0xF).toString()
    }
}
