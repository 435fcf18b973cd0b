/*
 * Asks the user to turn Bluetooth on through the system enable-request activity and reports the
 * answer as a SpellResult tagged BLUETOOTH_DISABLED. If the adapter is already on, fulfill
 * succeeds at once and shows nothing. Otherwise it launches ACTION_REQUEST_ENABLE through
 * RxActivityResult and maps the returned result into a true or false SpellResult.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.os.Build

import com.estimote.mustard.rx_goodness.rx_activity_result.RxActivityResult
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.Requirement

import io.reactivex.Single

class FulfillBluetoothEnabledRequirementSpell(private val androidVersion: Int) : FulfillRequirementSpell {

    private val REQUIREMENT_TYPE = Requirement.BLUETOOTH_DISABLED

    /**
     * This request code is attached to the launch and checked again in wasBluetoothEnabled, so a
     * result carrying any other code counts as not enabled.
     */
    private val REQUEST_ENABLE_BLUETOOTH = 1234

    override fun fulfill(context: Context): Single<SpellResult> {
        return if (isBluetoothEnabled(context)) {
            Single.just(SpellResult(true, REQUIREMENT_TYPE))
        } else {
            val enableBluetoothIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            val rxActivityResult = RxActivityResult(context)
            rxActivityResult
                .startActivityForResult(
                    enableBluetoothIntent, REQUEST_ENABLE_BLUETOOTH
                )
                .map { result ->
                    wasBluetoothEnabled(result)
                }
                .map { wasBluetoothEnabled ->
                    SpellResult(wasBluetoothEnabled, REQUIREMENT_TYPE)
                }
        }
    }

    /**
     * A user who declines produces a result code other than RESULT_OK. That becomes
     * SpellResult(false, ...) rather than an error.
     */
    private fun wasBluetoothEnabled(result: RxActivityResult.Result) =
        result.requestCode == REQUEST_ENABLE_BLUETOOTH && result.resultCode == Activity.RESULT_OK

    private fun isBluetoothEnabled(context: Context): Boolean {
        if (androidVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            val bluetoothAdapter = bluetoothManager.adapter

            return bluetoothAdapter != null && bluetoothAdapter.isEnabled
        }
        // Below API 18 this is always false, so on such a version every call to fulfill shows the
        // request activity.
        return false
    }
}
