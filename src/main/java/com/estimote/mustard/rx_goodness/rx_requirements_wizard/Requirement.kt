package com.estimote.mustard.rx_goodness.rx_requirements_wizard

/**
 * What a spell can find unmet before beacons can be scanned.
 */
enum class Requirement {
    BLUETOOTH_PERMISSIONS_NOT_GRANTED,
    BLUETOOTH_DISABLED,
    LOCATION_PERMISSION_NOT_GRANTED,
    LOCATION_DISABLED
}
