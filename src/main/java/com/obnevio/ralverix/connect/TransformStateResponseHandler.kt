/*
 * Turns the HTTP response to a transform-state request into a SyncListener result. A transport
 * failure always calls onFail. A success calls onDone only when the status is 200, the body is
 * non-empty, the body parses as JSON and commonResponse.code is 0.
 */
package com.obnevio.ralverix.connect

import app.net.callback.ResponseHandler as ResponseCallback
import com.obnevio.ralverix.sync.SyncListener
import logging3.Timber as AppLog
import org.json.JSONException
import org.json.JSONObject

class TransformStateResponseHandler(private val callback: SyncListener): ResponseCallback() {
    override fun onFailure(statusCode: Int, respString: String?) {
        callback.onFail()
    }

    override fun onSuccess(statusCode: Int, respString: String?) {
        if (statusCode != 200 || null == respString || respString.isEmpty()) {
            callback.onFail()
        } else {
            try {
                val obj = JSONObject(respString)
                // For example, {"commonResponse":{"code":0}} gives onDone and
                // {"commonResponse":{"code":5,"msg":"x"}} gives onFail. If commonResponse is
                // missing, the comparison is 0 != null, which is true, so the result is onFail. A
                // missing or non-numeric code reads as 0, so the result is onDone.
                if (0 != obj.optJSONObject("commonResponse")?.optInt("code")) {
                    val e = obj.optJSONObject("commonResponse")?.optString("msg")
                    if (AppLog.isLoggable(3, null)) {
                        AppLog.log(3, null, null, "OfflineCreateNoteManager transformStateHttpResponse e = $e")
                    }
                    callback.onFail()
                    // The return stops onDone from firing after onFail.
                    return
                }
                callback.onDone()
            } catch (e: JSONException) {
                if (AppLog.isLoggable(3, null)) {
                    AppLog.log(3, null, null, "OfflineCreateNoteManager transformStateHttpResponse e=$e")
                }
                callback.onFail()
            }
        }
    }
}
