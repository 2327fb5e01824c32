/*
 * Reads the SSID of the current Wi-Fi connection from the WifiManager of the application context.
 */
package com.obnevio.everscan.util

import android.content.Context
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import logging3.Timber as Logger

object WifiUtils {
    /**
     * 获取wifi名称
     *
     * @param context 上下文对象
     * @return wifi名称(wifi未连接返回空字符串)
     */
    @JvmStatic
    fun getWifiSsid(context: Context): String {
        var ssid = ""
        val wifiManager = context.applicationContext
            .getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        // An SSID is returned only once the supplicant state is COMPLETED; otherwise the result is
        // empty. Every double quote is removed, so an SSID reported as "Home" with quotes comes
        // back as Home.
        if (wifiInfo.supplicantState == SupplicantState.COMPLETED) {
            ssid = wifiInfo.ssid
            val result = ssid.replace("\"", "")
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "everscan ssid = $ssid, result = $result")
            }
            return result
        }
        return ""
    }
}
