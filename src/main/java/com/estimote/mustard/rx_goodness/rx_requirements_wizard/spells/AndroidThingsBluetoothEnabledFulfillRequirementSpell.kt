/*
 * Turns Bluetooth on without user interaction and reports the outcome as a Single of SpellResult
 * tagged BLUETOOTH_DISABLED. fulfill first checks the adapter state and succeeds at once if it is
 * already on. Otherwise enableBluetooth subscribes to a private broadcast receiver that waits,
 * under a timeout, for the adapter's STATE_ON broadcast, and only then calls
 * BluetoothAdapter.enable(). The receiver owns a CompletableSubject that carries the broadcast
 * into Rx; it registers itself when subscribed and unregisters when the wait completes or fails.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

import com.estimote.mustard.rx_goodness.rx_requirements_wizard.Requirement

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.subjects.CompletableSubject

import java.util.concurrent.TimeUnit

/**
 * androidVersion is compared against API levels in place of the running build, so the checks
 * follow whatever value the caller passes. The timeout pair bounds how long enableBluetooth waits
 * for the adapter to report that it is on.
 */
class AndroidThingsBluetoothEnabledFulfillRequirementSpell(
        private val androidVersion: Int,
        private val enableBluetoothTimeout: Long, private val enableBluetoothTimeoutUnit: TimeUnit
) : FulfillRequirementSpell {

    private val REQUIREMENT_TYPE = Requirement.BLUETOOTH_DISABLED

    override fun fulfill(context: Context): Single<SpellResult> {
        return if (isBluetoothEnabled(context)) {
            Single.just(SpellResult(true, REQUIREMENT_TYPE))
        } else {
            enableBluetooth(context)
        }
    }

    private fun enableBluetooth(context: Context): Single<SpellResult> {
        // Below API 18 the emitter errors at once, and a missing adapter errors without touching
        // the receiver. The wait is subscribed before enable() so that a quick STATE_ON broadcast
        // is not lost, which would otherwise end in the timeout error.
        return Single.create { emitter ->
            if (androidVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
                val bluetoothAdapter = bluetoothManager.adapter

                if (bluetoothAdapter != null) {
                    // Listen for the state change before asking the adapter to turn on
                    waitForBluetoothToEnable(context, enableBluetoothTimeout, enableBluetoothTimeoutUnit)
                        .subscribe({
                            emitter.onSuccess(SpellResult(true, REQUIREMENT_TYPE))
                        }, {
                            // Every error from the wait is reported with this message, including
                            // the TimeoutException raised by timeout.
                            emitter.onError(IllegalStateException("Timeout while waiting for bluetooth to turn on."))
                        })

                    bluetoothAdapter.enable()
                } else {
                    emitter.onError(IllegalStateException("Unable to get Bluetooth adapter. It seems that the Bluetooth is turned OFF on this device, or bluetooth service is not running."))
                }
            } else {
                emitter.onError(IllegalStateException("Bluetooth LE is not available on the device."))
            }
        }
    }

    internal fun waitForBluetoothToEnable(context: Context,
                                                 enableBluetoothTimeout: Long,
                                                 enableBluetoothTimeoutUnit: TimeUnit): Completable {
        return RxBluetoothEnabledBroadcastReceiver().bluetoothEnabledCompletable(
                context, enableBluetoothTimeout, enableBluetoothTimeoutUnit
        )
    }

    private fun isBluetoothEnabled(context: Context): Boolean {
        if (androidVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            val bluetoothAdapter = bluetoothManager.adapter

            return bluetoothAdapter != null && bluetoothAdapter.isEnabled
        }
        // Below API 18 this is always false, so fulfill goes on to enableBluetooth, which then
        // fails with the LE-unavailable error.
        return false
    }

    private class RxBluetoothEnabledBroadcastReceiver : BroadcastReceiver() {

        private val subject = CompletableSubject.create()

        fun bluetoothEnabledCompletable(context: Context,
                                                              enableBluetoothTimeout: Long, enableBluetoothTimeoutUnit: TimeUnit): Completable {
            // timeout fails the subject with a TimeoutException if onReceive has not completed it
            // within the duration. Both terminal paths unregister the receiver, so it does not
            // stay registered after the wait.
            return subject
                .timeout(enableBluetoothTimeout, enableBluetoothTimeoutUnit)
                .doOnSubscribe {
                    context.registerReceiver(this, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
                }
                .doOnError {
                    context.unregisterReceiver(this)
                }
                .doOnComplete {
                    context.unregisterReceiver(this)
                }
        }

        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                intent.extras?.also { extras ->
                    if (extras.getInt(BluetoothAdapter.EXTRA_STATE) == BluetoothAdapter.STATE_ON) {
                        subject.onComplete()
                    }
                }
            }
        }
    }
}
