/*
 * Handles a successful bind-list response for one pen type on the io scheduler and mirrors it into
 * CalraZoDeviceInfo. sourceType selects which stored device is deleted when the list is empty and
 * which type the follow-up status query uses. A 2xx status with commonResponse code 0 saves the
 * first equipment entry through saveCalraZoDeviceData, which takes no type. The
 * SourcedBindStatusCallback that is then queued receives the same sourceType.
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

class SourcedBindListParser(
        val statusCode: Int,
        val response: String?,
        val sourceType: RalveRixType
) : ObservableOnSubscribe<Any> {

    override fun subscribe(emitter: ObservableEmitter<Any>) {
        statusCode.apply {
            if (LogPrinter.isLoggable(4, null)) {
                LogPrinter.log(
                    4, null, null,
                    "[EVER_PIN] - pull calrazo list onSuccess statusCode = $this, response = $response, currentThread.name = ${Thread.currentThread().name}"
                )
            }
            // Only statuses 200 through 299 go on; for any other status nothing is stored and no
            // status query is sent.
            if (this in 200..299) {
                var bindCount: Int
                try {
                    val jsonResponse = JSONObject(response)
                    val commonResponse = jsonResponse.getJSONObject("commonResponse")
                    if (commonResponse.optInt("code") != 0) {
                        // Returning from apply here also skips the queryBindStatus call, so a
                        // non-zero code leaves both stored data and bind flags untouched.
                        return@apply
                    } else {
                        val equipmentList =
                            jsonResponse.optJSONArray("equipmentList")
                        // A missing array and an empty array both give 0; with two entries the
                        // count is 2, but only element 0 is saved.
                        bindCount = equipmentList?.length() ?: 0
                        if (LogPrinter.isLoggable(4, null)) {
                            LogPrinter.log(4, null, null, "[EVER_PIN] - pull calrazo list bindedPenCount = $bindCount")
                        }
                        if (bindCount > 0) {
                            val equip = equipmentList!![0] as JSONObject
                            CalraZoDeviceInfo.instance!!.saveCalraZoDeviceData(equip.toString())
                        } else {
                            CalraZoDeviceInfo.instance!!.deleteDevice(sourceType)
                        }
                    }
                } catch (e: JSONException) {
                    if (LogPrinter.isLoggable(6, null)) {
                        LogPrinter.log(6, null, null, "[EVER_PIN] - pull calrazo list ex = $e")
                    }
                }
                // Runs after a caught JSONException as well, so a malformed body still triggers
                // the bind-status query for sourceType.
                UriConverters.queryBindStatus(
                    SourcedBindStatusCallback(sourceType),
                    sourceType.type
                )
            }
        }
    }
}
