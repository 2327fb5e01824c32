package com.obnevio.calrazo.bean

import androidx.annotation.Keep

import marker.pen.RalveRixType

@Keep
class CalraZoBaseInfo {
    var batteryInfo: Long = 0
    var availableCapacity: Long = 0
    var deviceId: String = ""
    var totalCapacity: Long = 0
    var deviceFirmwareVersion: String = ""
    var deviceBlueFirmwareVersion: Long = 0
    /**
     * Defaults to CalraZo rather than an unknown type when never set.
     */
    var sourceType: RalveRixType = RalveRixType.CalraZo
}
