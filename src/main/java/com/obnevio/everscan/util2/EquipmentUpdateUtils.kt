/*
 * Sends a pen device's renamed details to the account's service. The two getters return the
 * account's auth token and service URL, or an empty string when the network is unreachable or the
 * account lookup throws. updateEquipmentInfo uses both of them to build and run the request.
 */
package com.obnevio.everscan.util2

import interceptor.AppEventBusHolder as MainUtils
import app.net.callback.ResponseHandler
import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.obnevio.everscan.device.EverScanDeviceInfo
import logging3.Timber as Logger
import org.json.JSONObject

fun getAuthToken(): String {
    return if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
        ""
    } else {
        try {
            AccountUtils.accountManager().account.info().authToken
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
}

fun getServiceUrl(): String {
    return if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
        ""
    } else {
        try {
            AccountUtils.accountManager().account.info().serviceUrl
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
}

/**
 *  "equipmentId"
"equipmentName"
"version"
"equipmentInfo"
 */
fun updateEquipmentInfo(deviceInfo: EverScanDeviceInfo, newName: String, response: ResponseHandler) {
    // Offline or recycled devices fail at once with code 404 and an empty message, and no request
    // is made.
    if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext()) || deviceInfo.recycled) {
        response.onFailure(404, "")
    } else {
        val json = JSONObject()
        json.put("equipmentId", deviceInfo.equipmentId)
        json.put("equipmentName", newName)
        json.put("version", deviceInfo.firmware_version)
        json.put("equipmentInfo", deviceInfo.equipmentInfo)
        // The auth token is masked in this log line.
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - serviceUrl = ${getServiceUrl()}, json = $json, auth = ***")
        }
        // The request goes to the service URL plus a fixed path, with the token in an auth header
        // and the JSON as body; response receives the outcome.
        val sink = MainUtils.getInstance().newRequest()
        sink.url("${getServiceUrl()}/third/equipment/updateEquipmentInfo")
        sink.addHeader("auth", getAuthToken())
        sink.body(json.toString())
        sink.execute(response)
    }
}
