/*
 * Checks whether the app holds a location permission and reports a SpellResult tagged
 * LOCATION_PERMISSION_NOT_GRANTED. No permission is requested. On failure fulfill only logs a
 * warning asking for a reboot and still emits a result marked true, so the caller receives the
 * same result whether or not the permission is held.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log

import androidx.core.content.ContextCompat

import com.estimote.mustard.rx_goodness.rx_requirements_wizard.Requirement

import io.reactivex.Single

class AndroidThingsLocationPermissionFulfillRequirementSpell(
        private val androidVersion: Int
) : FulfillRequirementSpell {

    private val REQUIREMENT_TYPE = Requirement.LOCATION_PERMISSION_NOT_GRANTED

    override fun fulfill(context: Context): Single<SpellResult> {
        return if (hasAnyLocationPermission(context, androidVersion)) {
            Single.just(SpellResult(true, REQUIREMENT_TYPE))
        } else {
            Log.w("EstimoteWizard", "Unable to scan - location permission will be granted on the " +
                    "next device reboot. Please reboot your device.")
            Single.just(SpellResult(true, REQUIREMENT_TYPE))
        }
    }

    private fun hasAnyLocationPermission(context: Context, androidVersion: Int): Boolean {
        val permissionNeeded = androidVersion >= Build.VERSION_CODES.M

        if (!permissionNeeded) {
            // Runtime permissions are only checked from API 23 on
            return true
        }

        val fineLocationPermissionStatus = ContextCompat.checkSelfPermission(
                context, android.Manifest.permission.ACCESS_FINE_LOCATION
        )
        val coarseLocationPermissionStatus = ContextCompat.checkSelfPermission(
                context, android.Manifest.permission.ACCESS_COARSE_LOCATION
        )
        // Either permission is enough, unlike the Bluetooth permission check, which needs both.
        // For example, androidVersion 28 with coarse granted and fine denied yields true, and it
        // is false only when both are denied.
        return (fineLocationPermissionStatus == PackageManager.PERMISSION_GRANTED) ||
                (coarseLocationPermissionStatus == PackageManager.PERMISSION_GRANTED)
    }
}
