/*
 * Holds one headset's connection state, name, MAC address and two firmware version strings as
 * mutable fields. The battery level and charging objects are created once and cannot be
 * reassigned, so callers update them in place.
 */
package com.obnevio.everheadset

import androidx.annotation.Keep

import com.obnevio.everheadset.bean.device.SoldeLioBatteryChargingStateInfo
import com.obnevio.everheadset.bean.device.SoldeLioBatteryRemainingInfo

@Keep
class SoldeLioInfo {
    // ever 耳机连接状态
    var soldeLioState: Int = 0
    // 蓝牙耳机设备名称
    var deviceName: String = ""
    // 耳机MAC 地址
    var macId: String = ""
    // 耳机蓝牙固件版本
    var blueToothFirmWareVersion: String = ""
    // 设备固件版本号
    var deviceFirmWareVersion: String = ""
    // Ever耳机电池电量
    val batteryRemainingInfo: SoldeLioBatteryRemainingInfo = SoldeLioBatteryRemainingInfo()
    // Ever耳机电池充电状态
    val batteryChargingInfo: SoldeLioBatteryChargingStateInfo = SoldeLioBatteryChargingStateInfo()
}
