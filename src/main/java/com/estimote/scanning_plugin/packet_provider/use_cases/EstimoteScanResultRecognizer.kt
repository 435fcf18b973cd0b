/*
 * Answers, for each scan result, whether it is recognized: true or false.
 */
package com.estimote.scanning_plugin.packet_provider.use_cases

import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult

interface EstimoteScanResultRecognizer {

    fun recognize(result: EstimoteScanResult): Boolean
}
