/*
 * Carries a scan failure's text to BleScanListener.onScanError.
 */
package com.obnevio.everscan.ble

class BleException(val message: String)
