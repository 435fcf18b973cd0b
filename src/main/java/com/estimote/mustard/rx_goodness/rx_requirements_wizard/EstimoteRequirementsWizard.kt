/*
 * Checks and tries to fulfil three requirements in a fixed order (location permission, Bluetooth
 * enabled, location enabled) using the spells passed to the constructor, and reports the result to
 * one of three callbacks. Each step produces a Single of the requirement types that are still
 * unfulfilled. The first spell's result seeds that Single, and each later step flatMaps onto it,
 * running its spell after the previous one emits and appending the type if the check fails.
 * Subscribing in notifyCallbacks starts the chain, and any spell error stops it and goes to
 * onError.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard

import android.app.Activity

import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.FulfillRequirementSpell

import io.reactivex.Single
import io.reactivex.disposables.Disposable

class EstimoteRequirementsWizard(
    private val fulfillLocationRequirementsSpell: FulfillRequirementSpell,
    private val fulfillBluetoothEnabledRequirementSpell:  FulfillRequirementSpell,
    private val fulfillLocationEnabledRequirementSpell: FulfillRequirementSpell
): RequirementsWizard {

    override fun fulfillRequirements(
        activity: Activity,
        onRequirementsFulfilled: OnRequirementsFulfilled,
        onRequirementsMissing: OnRequirementsMissing,
        onError: OnError
    ) {
        checkAndFulfillLocationPermission(activity)
           .let { checkAndFulfillBluetoothEnabled(it, activity) }
           .let { checkAndFulfillLocationEnabled(it, activity) }
           .let { notifyCallbacks(it, onRequirementsFulfilled, onRequirementsMissing, onError) }
    }

    /**
     * A fulfilled result seeds an empty list, so if all three checks pass the final list stays
     * empty and onRequirementsFulfilled is called.
     */
    private fun checkAndFulfillLocationPermission(activity: Activity): Single<List<Requirement>> =
        fulfillLocationRequirementsSpell
            .fulfill(activity)
            .map { checkRequirementResult ->
                if (checkRequirementResult.fulfilled) {
                    emptyList()
                } else {
                    listOf(checkRequirementResult.type)
                }
            }

    private fun checkAndFulfillBluetoothEnabled(
        single: Single<List<Requirement>>,
        activity: Activity
    ): Single<List<Requirement>> =
        single.flatMap { requirementsNotFulfilled ->
            fulfillBluetoothEnabledRequirementSpell
                .fulfill(activity)
                .map {
                    if (it.fulfilled) {
                        requirementsNotFulfilled
                    } else {
                        // The plus operator builds a new list and leaves the previous step's value
                        // unchanged.
                        requirementsNotFulfilled + it.type
                    }
                }
            }


    private fun checkAndFulfillLocationEnabled(
        single: Single<List<Requirement>>,
        activity: Activity
    ): Single<List<Requirement>> =
        single.flatMap { requirementsNotFulfilled ->
            fulfillLocationEnabledRequirementSpell
                .fulfill(activity)
                .map {
                    if (it.fulfilled) {
                        requirementsNotFulfilled
                    } else {
                        requirementsNotFulfilled + it.type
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
