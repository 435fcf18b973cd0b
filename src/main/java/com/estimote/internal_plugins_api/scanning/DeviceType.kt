/*
 * The kinds of device a scan can report; LTE_BEACON is the only one.
 */
package com.estimote.internal_plugins_api.scanning

enum class DeviceType {
    LTE_BEACON
}
