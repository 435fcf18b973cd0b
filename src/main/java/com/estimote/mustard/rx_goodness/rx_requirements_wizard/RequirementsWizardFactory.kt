/*
 * Builds a new wizard on each call from three spells: location permission, Bluetooth enabled and
 * location enabled. The first two are given the running device's SDK level.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard

import android.os.Build

import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.FulfillBluetoothEnabledRequirementSpell
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.FulfillLocationEnabledRequirementSpell
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.FulfillLocationPermissionRequirementSpell

object RequirementsWizardFactory {

    @JvmStatic
    fun createEstimoteRequirementsWizard(): RequirementsWizard =
        EstimoteRequirementsWizard(
            FulfillLocationPermissionRequirementSpell(Build.VERSION.SDK_INT),
            FulfillBluetoothEnabledRequirementSpell(Build.VERSION.SDK_INT),
            FulfillLocationEnabledRequirementSpell()
        )
}
