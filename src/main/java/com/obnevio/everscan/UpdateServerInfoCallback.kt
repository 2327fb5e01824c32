/*
 * Handles the reply to a device-info update request. On success it logs the status and response,
 * then saves the device bean given at construction as JSON in account preferences. On failure it
 * only logs the status and error, and the response body is never parsed.
 */
package com.obnevio.everscan

import com.evernote.Evernote
import com.google.gson.GsonBuilder
import com.obnevio.everscan.bean.ScanDeviceInfoBean
import com.obnevio.utils.AccountPrefs
import logging3.Timber as Logger
import app.net.callback.ResponseHandler as Callback

class UpdateServerInfoCallback internal constructor(private val bean: ScanDeviceInfoBean) : Callback() {

    override fun onSuccess(statusCode: Int, response: String) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - updateServerInfo onSuccess statusCode = $statusCode, response = $response")
        }
        // The stored JSON comes from the constructor's bean, not from the server reply.
        val jsonStr = GsonBuilder().create().toJson(bean)
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - updateServerInfo onSuccess jsonStr = $jsonStr")
        }
        // Overwrites any earlier value saved under EVERSCAN_DEVICE_INFO, using the app context.
        AccountPrefs.putString(Evernote.getAppContext(), "EVERSCAN_DEVICE_INFO", jsonStr)
    }

    /**
     * Saved preferences stay unchanged when the call fails.
     */
    override fun onFailure(statusCode: Int, error: String) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - updateServerInfo onFailure statusCode = $statusCode, error = $error")
        }
    }
}
