/*
 * Posts a signed JSON body holding the auth token and platform "ctdid" to the unbind endpoint and
 * returns the server's JSON reply. CtdidLoginManager.unbindUser runs it on an IO thread. A failed
 * request yields an empty JSONObject instead of an exception.
 */
package com.obnevio.login.ctdid

import com.evernote.util.HttpRequestHelper
import com.obnevio.wxapi.WechatLoginHelper
import java.util.concurrent.Callable
import okhttp3.MediaType.Companion.toMediaType
import org.json.JSONException
import org.json.JSONObject

class UnbindCtdidTask(
    private val authToken: String
) : Callable<JSONObject> {

    override fun call(): JSONObject {
        val result: JSONObject

        val endpoint = "/third/auth/v1/unbindUserByAuthToken"
        val request = HttpRequestHelper.createRequestBuilder(WechatLoginHelper.getHost() + endpoint)

        okhttp3.FormBody.Builder()
        val json = JSONObject()
        try {
            json.put("authToken", authToken)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Added after the token and before addSignature, so the signed body holds both fields.
        json.put("platform", "ctdid")
        WechatLoginHelper.addSignature(json)

        HttpRequestHelper.setJsonBody(json, "application/json; charset=utf-8".toMediaType(), request, "POST")

        result = try {
            HttpRequestHelper.requestForJSON(request.build())
        } catch (e: Exception) {
            JSONObject()
        }

        return result
    }
}
