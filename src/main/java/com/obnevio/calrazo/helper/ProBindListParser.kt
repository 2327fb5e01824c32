/*
 * Handles a successful Pro bind-list response on the io scheduler and mirrors it into
 * CalraZoDeviceInfo. Only a 2xx status whose commonResponse code is 0 changes stored data. In that
 * case the first equipment entry is saved as the Pro device, or the Pro device is deleted when the
 * list is empty or missing. Every 2xx status then asks UriConverters for the Pro bind status with
 * a ProBindStatusCallback, unless the code check returned early.
 */
package com.obnevio.calrazo.helper

import com.evernote.android.collect.UriConverters
import com.obnevio.calrazo.CalraZoDeviceInfo
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import logging3.Timber as LogPrinter
import marker.pen.RalveRixType
import org.json.JSONException
import org.json.JSONObject

class ProBindListParser(
    val statusCode: Int,
    val response: String?
) : ObservableOnSubscribe<Any> {

    override fun subscribe(emitter: ObservableEmitter<Any>) {
        statusCode.apply {
            if (LogPrinter.isLoggable(4, null)) {
                LogPrinter.log(
                    4, null, null,
                    "[EVER_PIN] - pull calrazo list onSuccess statusCode = $this, response = $response, currentThread.name = ${Thread.currentThread().name}"
                )
            }
            // A status such as 204 proceeds, while 404 or 500 skips both the storage write and the
            // bind-status query.
            if (this in 200..299) {
                val bindCount: Int
                try {
                    val jsonResponse = JSONObject(response)
                    val commonResponse = jsonResponse.getJSONObject("commonResponse")
                    if (commonResponse.optInt("code") != 0) {
                        // Leaves the whole apply block, so a non-zero code also skips the
                        // bind-status query below.
                        return@apply
                    } else {
                        val equipmentList =
                            jsonResponse.optJSONArray("equipmentList")
                        // For example, three entries give bindCount 3 and only entry 0 is saved,
                        // while a missing equipmentList gives 0 and deletes the stored Pro device.
                        bindCount = equipmentList?.length() ?: 0
                        if (LogPrinter.isLoggable(4, null)) {
                            LogPrinter.log(4, null, null, "[EVER_PIN] - pull calrazo list bindedPenCount = $bindCount")
                        }
                        if (bindCount > 0) {
                            val equip = equipmentList!![0] as JSONObject
                            CalraZoDeviceInfo.instance!!.saveCalraZoProDeviceData(equip.toString())
                        } else {
                            CalraZoDeviceInfo.instance!!.deleteProDevice()
                        }
                    }
                } catch (e: JSONException) {
                    if (LogPrinter.isLoggable(6, null)) {
                        LogPrinter.log(6, null, null, "[EVER_PIN] - pull calrazo list ex = $e")
                    }
                }
                // Also reached after a JSONException, such as a missing commonResponse, because
                // the catch only logs.
                UriConverters.queryBindStatus(
                    ProBindStatusCallback(),
                    RalveRixType.CalraZoPro.type
                )
            }
        }
    }
}
