/*
 * Runs three requirement spells against an activity one after another (Bluetooth permission,
 * Bluetooth enabled, location permission) and reports the outcome through callbacks. Each private
 * step takes the Single from the step before and uses flatMap to start its own spell only once
 * that Single succeeds. When a check comes back unfulfilled, the step appends the spell's
 * requirement type to the list. notifyCallbacks subscribes to the final Single, which starts the
 * chain, and picks the missing or fulfilled callback by whether the list is empty. An error from
 * any spell skips the remaining steps and goes to onError.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard

import android.app.Activity

import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.AndroidThingsBluetoothEnabledFulfillRequirementSpell
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.AndroidThingsBluetoothPermissionFulfillRequirement
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.AndroidThingsLocationPermissionFulfillRequirementSpell

import io.reactivex.Single
import io.reactivex.disposables.Disposable

typealias OnRequirementsFulfilled = () -> Unit
/**
 * Receives the requirement types that did not pass, in the order they were checked.
 */
typealias OnRequirementsMissing = (missingRequirements: List<Requirement>) -> Unit
typealias OnError = (error: Throwable) -> Unit

class AndroidThingsEstimoteRequirementsWizard(
        private val bluetoothEnabled: AndroidThingsBluetoothEnabledFulfillRequirementSpell,
        private val bluetoothPermission: AndroidThingsBluetoothPermissionFulfillRequirement,
        private val locationPermission: AndroidThingsLocationPermissionFulfillRequirementSpell)
    : RequirementsWizard {

    override fun fulfillRequirements(
        activity: Activity,
        onRequirementsFulfilled: OnRequirementsFulfilled,
        onRequirementsMissing: OnRequirementsMissing,
        onError: OnError) {

        // The chain order fixes the order of the missing list: with Bluetooth permission granted,
        // Bluetooth off and location denied, the callback gets the Bluetooth-enabled type followed
        // by the location type.
        checkAndFulfillBluetoothPermission(activity)
                .let { checkAndFulfillBluetoothEnabled(it, activity) }
                .let { checkAndFulfillLocationEnabled(it, activity) }
                .let { notifyCallbacks(it, onRequirementsFulfilled, onRequirementsMissing, onError) }
    }

    /**
     * Seeds the chain: an unfulfilled result becomes a one-element list and a fulfilled one an
     * empty list.
     */
    private fun checkAndFulfillBluetoothPermission(activity: Activity): Single<List<Requirement>> =
            bluetoothPermission.fulfill(activity).map { requirementCheckResult ->
            if (requirementCheckResult.fulfilled) emptyList() else listOf(requirementCheckResult.type)
            }

    private fun checkAndFulfillBluetoothEnabled(
        single:  Single<List<Requirement>>,
        activity: Activity
    ): Single<List<Requirement>> =
        single.flatMap { requirementsNotFulfilled ->
            bluetoothEnabled
                .fulfill(activity)
                .map { requirementCheckResult ->
                    if (requirementCheckResult.fulfilled) {
                        requirementsNotFulfilled
                    } else {
                        requirementsNotFulfilled + requirementCheckResult.type
                    }
                }
        }


    private fun checkAndFulfillLocationEnabled(
        single: Single<List<Requirement>>,
        activity: Activity
    ): Single<List<Requirement>> =
        single.flatMap { requirementsNotFulfilled ->
            locationPermission
                .fulfill(activity)
                .map { requirementCheckResult ->
                    if (requirementCheckResult.fulfilled) {
                        requirementsNotFulfilled
                    } else {
                        requirementsNotFulfilled + requirementCheckResult.type
                    }
                }
        }


    private fun notifyCallbacks(
        single: Single<List<Requirement>>,
        onRequirementsFulfilled: OnRequirementsFulfilled,
        onRequirementsMissing: OnRequirementsMissing,
        onError: OnError
    ): Disposable = single.subscribe({ requirementsNotFulfilled ->
        if (requirementsNotFulfilled.isNotEmpty()) {
            onRequirementsMissing(requirementsNotFulfilled)
        }
        else {
            onRequirementsFulfilled()
        }
    }, onError)
}
