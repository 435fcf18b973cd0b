/*
 * The check runs when fulfill is called, not on subscription, and Single.just holds that answer; a
 * fresh reading needs a new fulfill call.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells

import android.content.Context
import android.location.LocationManager

import com.estimote.mustard.rx_goodness.rx_requirements_wizard.Requirement

import io.reactivex.Single

/**
 * Fulfilled when the system's location services are on (GPS or network).
 */
class FulfillLocationEnabledRequirementSpell : FulfillRequirementSpell {

    private val REQUIREMENT_TYPE = Requirement.LOCATION_DISABLED

    override fun fulfill(context: Context): Single<SpellResult> {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Either provider suffices: GPS off with network on still counts as enabled.
        val enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        return Single.just(SpellResult(enabled, REQUIREMENT_TYPE))
    }
}
