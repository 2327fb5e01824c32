/*
 * Holds ads request parameters: the device ID and the channel-based bundle ID are fixed at
 * construction, and the other fields are set later.
 */
package com.obnevio.home.bean

import device.DeviceInfo
import android.text.TextUtils

import androidx.annotation.Keep

import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils

import channel.ApkChannelReader

import java.io.File

@Keep
class RequestADsParams {
    val deviceid: String = DeviceInfo.getDeviceId()  // 设备ID
    val bundleid = "com.obnevio:" + run {
        // Any failure reading the APK path yields null, which skips channel reading.
        val sourceDir = try {
            Evernote.getAppContext().applicationInfo?.sourceDir
        } catch (ignore: kotlin.Throwable) {
            null
        }
        val channels = if (TextUtils.isEmpty(sourceDir)) null else ApkChannelReader.readChannels(File(sourceDir))
        // Falls back to android when the path, the channel map or the No_Channel entry is missing,
        // giving com.obnevio:android.
        channels?.get("No_Channel") ?: "android"
    } // APP的Bundle ID： com.obnevio:{渠道号}
    var iad = ""
    var env = ""
    var enter_ag_time: String? = null
    var install_finish_time: String? = null
    var start_download_time: String? = null
    override fun toString(): String {
        return "RequestADsParams(deviceid='$deviceid', bundleid='$bundleid', iad='$iad', env='$env', enter_ag_time=$enter_ag_time, install_finish_time=$install_finish_time, start_download_time=$start_download_time)"
    }
}
