/*
 * Handles the reply to a device-info upload. Both outcomes log at level 4 when that level is
 * enabled. Only success serialises the bean to JSON with the GsonBuilder imported as PdfConverter
 * and stores it under EVERSCAN_DEVICE_INFO, so a failure keeps the earlier stored value.
 */
package com.obnevio.everscan

import app.net.callback.ResponseHandler
import com.obnevio.utils.AccountPrefs as PreferenceUtils
import logging3.Timber as Logger
import com.evernote.Evernote
import com.obnevio.everscan.bean.ScanDeviceInfoBean
import com.google.gson.GsonBuilder as PdfConverter

class ScanInfoUploadCallback(private val scanDeviceInfo: ScanDeviceInfoBean) : ResponseHandler() {

    override fun onFailure(statusCode: Int, error: String) {
        val logger = Logger
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "[SCAN_PEN] - updateServerInfo onFailure statusCode = $statusCode, error = $error")
        }
    }

    override fun onSuccess(statusCode: Int, response: String) {
        val logger = Logger
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "[SCAN_PEN] - updateServerInfo onSuccess statusCode = $statusCode, response = $response")
        }
        // Serialises the bean passed at construction, not the response body, so the stored JSON is
        // what was uploaded.
        val jsonStr = PdfConverter().create().toJson(scanDeviceInfo)
        val jsonLogger = Logger
        if (jsonLogger.isLoggable(4, null)) {
            jsonLogger.log(4, null, null, "[SCAN_PEN] - updateServerInfo onSuccess jsonStr = $jsonStr")
        }
        PreferenceUtils.putString(Evernote.getAppContext(), "EVERSCAN_DEVICE_INFO", jsonStr)
    }
}
