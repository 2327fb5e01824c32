/*
 * Handles the server's reply to a pen-binding request from ScanningActivity by mapping the reply's
 * result code to an outcome. A transport failure, a parse error or an unrecognised code clears the
 * binding flag and the loading indicator and shows a generic communications error toast. The three
 * "already bound" codes clear the same flags and show a dialog chosen by the code. MY_PEN and
 * SUCCESS save the device and its time window, open the detail screen and record a bind_pen event.
 */
package com.obnevio.everscan.ui

import app.net.callback.ResponseHandler
import logging3.Timber as Logger
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.everscan.StatusCode
import com.evernote.client.analytics.AnalyticsTracker
import org.json.JSONObject

/**
 * Holds the id and name of the device being bound so the success path can save them, which makes
 * each instance specific to one bind attempt.
 */
class BindPenCallback(
    private val activity: ScanningActivity,
    private val deviceId: String,
    private val deviceName: String
) : ResponseHandler() {

    /**
     * The status code and error text appear only in the log. The user sees the same generic toast
     * as on a parse failure.
     */
    override fun onFailure(statusCode: Int, error: String) {
        ScanningActivity.setBinding(activity, false)
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - everscan bindPen failure statusCode = $statusCode, error = $error")
        }
        ScanningActivity.setLoadingIndicator(activity, false)
        ToastUtils.show(R.string.generic_communications_error)
    }

    override fun onSuccess(statusCode: Int, response: String) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(
                4, null, null,
                "[SCAN_PEN] - everscan bindEverScan userId:${activity.account.userId}, response = $response"
            )
        }
        try {
            val json = JSONObject(response)
            // Both times arrive as strings. If a value is absent or not numeric, toLong throws and
            // runCatching falls back to 0, so "1700" gives 1700 and "abc" gives 0.
            val expireTime = runCatching { json.optString("expireTime").toLong() }.getOrDefault(0L)
            val activeTime = runCatching { json.optString("activeTime").toLong() }.getOrDefault(0L)
            // If the reply has no commonResponse object, calling optInt on the null value throws,
            // and the catch block below resets the UI.
            val commonResponse = json.optJSONObject("commonResponse")
            val code = commonResponse.optInt("code")
            val msg = commonResponse.optString("msg")

            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - everscan bindEverScan code = $code, msg = $msg")
            }
            // The three already-bound branches end the attempt in the same way and differ only in
            // the dialog id given to betterShowDialog.
            if (code == StatusCode.PEN_BINDED.id) {
                ScanningActivity.setBinding(activity, false)
                ScanningActivity.setLoadingIndicator(activity, false)
                activity.betterShowDialog(6604)
            } else if (code == StatusCode.ACCOUNT_BINDED_STD.id) {
                ScanningActivity.setBinding(activity, false)
                ScanningActivity.setLoadingIndicator(activity, false)
                activity.betterShowDialog(6605)
            } else if (code == StatusCode.ACCOUNT_BINDED_PRO.id) {
                ScanningActivity.setBinding(activity, false)
                ScanningActivity.setLoadingIndicator(activity, false)
                activity.betterShowDialog(6611)
            } else if (code == StatusCode.MY_PEN.id) {

                // MY_PEN and SUCCESS run the same steps, with the device info saved before
                // startDetailActivity. Unlike every other branch, neither clears the binding flag
                // or the loading indicator.
                ScanningActivity.saveDeviceInfo(
                    activity,
                    deviceId,
                    deviceName,
                    activeTime,
                    expireTime
                )
                if (Logger.isLoggable(4, null)) {
                    Logger.log(
                        4, null, null,
                        "[SCAN_PEN] - everscan connectPen mBleGattService = ${ScanningActivity.getBleGattService(activity)}"
                    )
                }
                ScanningActivity.startDetailActivity(activity)

                AnalyticsTracker.trackEvent("EverSCAN", "bind_pen", deviceId, null)

            } else if (code == StatusCode.SUCCESS.id) {
                ScanningActivity.saveDeviceInfo(
                    activity,
                    deviceId,
                    deviceName,
                    activeTime,
                    expireTime
                )
                if (Logger.isLoggable(4, null)) {
                    Logger.log(
                        4, null, null,
                        "[SCAN_PEN] - everscan connectPen mBleGattService = ${ScanningActivity.getBleGattService(activity)}"
                    )
                }
                ScanningActivity.startDetailActivity(activity)

                AnalyticsTracker.trackEvent("EverSCAN", "bind_pen", deviceId, null)

            } else {
                ScanningActivity.setBinding(activity, false)
                ScanningActivity.setLoadingIndicator(activity, false)
                ToastUtils.show(R.string.generic_communications_error)
            }
        } catch (ex: Exception) {
            ScanningActivity.setBinding(activity, false)
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - everscan bindPen ex = $ex")
            }
            ScanningActivity.setLoadingIndicator(activity, false)
            ToastUtils.show(R.string.generic_communications_error)
        }
    }

}
