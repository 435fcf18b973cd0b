/*
 * fulfill answers at once with a finished Single, true when a location permission is held and
 * false otherwise. When it fails on an activity it also fires the system request, whose answer
 * arrives later through the activity and never changes this Single, so a grant made then still
 * leaves this result false.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.estimote.mustard.rx_goodness.rx_requirements_wizard.Requirement

import io.reactivex.Single

/**
 * Fulfilled when fine or coarse location is granted. Otherwise it asks the activity for both and
 * reports the permission as missing; the answer reaches the activity's onRequestPermissionsResult.
 */
class FulfillLocationPermissionRequirementSpell(private val androidVersion: Int) : FulfillRequirementSpell {

    private val REQUIREMENT_TYPE = Requirement.LOCATION_PERMISSION_NOT_GRANTED

    /**
     * Request code that the activity's onRequestPermissionsResult receives with the answer.
     */
    private val REQUEST_LOCATION_PERMISSION = 100

    override fun fulfill(context: Context): Single<SpellResult> {
        // Below Marshmallow (API 23) permissions come with the install, so for example
        // androidVersion 22 reports fulfilled without any check.
        if (androidVersion < Build.VERSION_CODES.M || hasAnyLocationPermission(context)) {
            return Single.just(SpellResult(true, REQUIREMENT_TYPE))
        }
        // A plain context cannot show the dialog, so it just gets false.
        if (context is Activity) {
            ActivityCompat.requestPermissions(context, arrayOf(
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION), REQUEST_LOCATION_PERMISSION)
        }
        return Single.just(SpellResult(false, REQUIREMENT_TYPE))
    }

    private fun hasAnyLocationPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED ||
        ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
}
