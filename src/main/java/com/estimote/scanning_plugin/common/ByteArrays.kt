/*
 * Each byte becomes two lowercase hex digits: bytes 0x0A and 0xFF give "0aff".
 */
package com.estimote.scanning_plugin.common

fun ByteArray.toHex(): String = joinToString("") { String.format("%02x", it) }
