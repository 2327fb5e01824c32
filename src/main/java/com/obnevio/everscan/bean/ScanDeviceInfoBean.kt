/*
 * Immutable record of five device strings: sn, certification, model, firmware version and
 * Bluetooth MAC address.
 */
package com.obnevio.everscan.bean

import androidx.annotation.Keep

@Keep
data class ScanDeviceInfoBean(
    val sn: String,
    val certification: String,
    val device_model: String,
    val firmware_version: String,
    val bluetooth_mac_address: String
)
