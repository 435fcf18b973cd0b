/*
 * Checks whether the app holds both BLUETOOTH and BLUETOOTH_ADMIN and reports a SpellResult tagged
 * BLUETOOTH_PERMISSIONS_NOT_GRANTED. Nothing is requested. When the check fails, fulfill only logs
 * a warning asking for a reboot and still emits a result marked true, so callers see the same
 * result in both cases.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log

import androidx.core.content.ContextCompat

import com.estimote.mustard.rx_goodness.rx_requirements_wizard.Requirement

import io.reactivex.Single

class AndroidThingsBluetoothPermissionFulfillRequirement(
        private val androidVersion: Int
) : FulfillRequirementSpell {

    private val REQUIREMENT_TYPE = Requirement.BLUETOOTH_PERMISSIONS_NOT_GRANTED

    override fun fulfill(context: Context): Single<SpellResult> {
        return if (hasBluetoothPermission(context, androidVersion)) {
            Single.just(SpellResult(true, REQUIREMENT_TYPE))
        } else {
            Log.w("EstimoteWizard", "Unable to scan - bluetooth permission will be granted on the " +
                    "next device reboot. Please reboot your device.")
            Single.just(SpellResult(true, REQUIREMENT_TYPE))
        }
    }

    private fun hasBluetoothPermission(context: Context, androidVersion: Int): Boolean {
        // Example: androidVersion 22 skips the check and answers true. At 23 or above both
        // permissions must be granted, so one denied permission makes the whole check false.
        val permissionNeeded = androidVersion >= Build.VERSION_CODES.M

        if (!permissionNeeded) {
            // Runtime permissions are only checked from API 23 on
            return true
        }

        val bluetoothPermissionStatus = ContextCompat.checkSelfPermission(
            context, android.Manifest.permission.BLUETOOTH
        )
        val bluetoothAdminPermissionStatus = ContextCompat.checkSelfPermission(
            context, android.Manifest.permission.BLUETOOTH_ADMIN
        )
        return (bluetoothPermissionStatus == PackageManager.PERMISSION_GRANTED) &&
                (bluetoothAdminPermissionStatus == PackageManager.PERMISSION_GRANTED)
    }
}
