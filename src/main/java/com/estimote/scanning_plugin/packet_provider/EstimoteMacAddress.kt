/*
 * Gives the address string its own type; equality compares that string.
 */
package com.estimote.scanning_plugin.packet_provider

data class EstimoteMacAddress(val address: String)
