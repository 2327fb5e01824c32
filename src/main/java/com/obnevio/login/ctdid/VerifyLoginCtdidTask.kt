/*
 * Posts the SDK's idCardAuthData with mode and bizSeq to the verify endpoint and returns the
 * reply, which CtdidAuthCallback reads for code 200, 202 or anything else. It runs on an IO
 * thread. A failed request is logged and becomes an empty JSONObject, which the callback treats as
 * failure.
 */
package com.obnevio.login.ctdid

import com.evernote.util.HttpRequestHelper
import com.obnevio.wxapi.WechatLoginHelper
import logging3.Timber as DebugLogger
import java.util.concurrent.Callable
import okhttp3.MediaType.Companion.toMediaType
import org.json.JSONObject

class VerifyLoginCtdidTask(
    private val mode: Int,
    private val idCardAuthData: String,
    private val bizSeq: String
) : Callable<JSONObject> {

    override fun call(): JSONObject {

        val endpoint = "/third/auth/v1/verifyLoginCtdid"
        val request = HttpRequestHelper.createRequestBuilder(WechatLoginHelper.getHost() + endpoint)

        val json = JSONObject()
        // mode is sent as a string, so 0 becomes "0".
        json.put("mode", mode.toString())
        json.put("idCardAuthData", idCardAuthData)
        json.put("bizSeq", bizSeq)
        WechatLoginHelper.addSignature(json)

        HttpRequestHelper.setJsonBody(json, "application/json; charset=utf-8".toMediaType(), request, "POST")

        var result: JSONObject
        try {
            result = HttpRequestHelper.requestForJSON(request.build())
        } catch (e: Exception) {
            DebugLogger.e { "CTDID verifyLoginCtdid error $e" }
            result = JSONObject()
        }
        return result
    }
}
