/*
 * Callable that posts the CTDID auth data to the server's verifyLoginCtdid path and returns the
 * parsed JSON reply. The body carries mode as a string plus idCardAuthData and bizSeq, and the
 * signature is added after those fields are put. Any exception from the HTTP request is logged and
 * turned into an empty JSONObject, so the network step does not throw to the caller.
 */
package com.obnevio.profile

import com.evernote.util.HttpRequestHelper
import com.obnevio.wxapi.WechatLoginHelper
import logging3.Timber as DebugLogger
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject
import java.util.concurrent.Callable

class CtdidVerifyRequest(val mode: Int, val idCardAuthData: String, val bizSeq: String) :
    Callable<JSONObject> {
    override fun call(): JSONObject {
        val requestUrl = "/third/auth/v1/verifyLoginCtdid"
        val requestBody = JSONObject()

        requestBody.put("mode", mode.toString())
        requestBody.put("idCardAuthData", idCardAuthData)
        requestBody.put("bizSeq", bizSeq)
        WechatLoginHelper.addSignature(requestBody)

        val body = RequestBody.create(
            "application/json; charset=utf-8".toMediaTypeOrNull(),
            requestBody.toString()
        )
        val requestBuilder = HttpRequestHelper.createRequestBuilder(WechatLoginHelper.getHost() + requestUrl)
        requestBuilder.method("POST", body)
        try {
            return HttpRequestHelper.requestForJSON(requestBuilder.build())
        } catch (e: Exception) {
            DebugLogger.d { "CTDID verifyLoginCtdid error $e" }
        }
        return JSONObject()
    }
}
