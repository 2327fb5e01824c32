/*
 * Binds an account to the current third-party session. call() posts the static sessionId, set
 * during code verification, together with the given auth token as signed JSON to
 * /third/auth/v1/bindUserByAuthToken on the current host. A failed request is logged and returns
 * an empty JSONObject, so subscribers get a value rather than an error.
 */
package com.obnevio.wxapi;

import com.evernote.util.HttpRequestHelper;

import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

class BindUserCallable implements Callable {
    final String authToken;

    BindUserCallable(WechatLoginHelper wechatLoginHelper, String authToken) {

        this.authToken = authToken;
    }

    @Override
    public Object call() throws Exception {

        final Request.Builder requestBuilder = HttpRequestHelper.createRequestBuilder(WechatLoginHelper.getHost() + "/third/auth/v1/bindUserByAuthToken");
        new FormBody.Builder();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sessionId", WechatLoginHelper.sessionId);
            jsonObject.put("authToken", authToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Must follow both puts, because addSignature signs the keys already present in the
        // object.
        WechatLoginHelper.addSignature(jsonObject);

        HttpRequestHelper.setJsonBody(jsonObject, MediaType.get("application/json; charset=utf-8"), requestBuilder, "POST");
        JSONObject response;
        try {
            response = HttpRequestHelper.requestForJSON(requestBuilder.build());
        } catch (Exception e) {
            WechatLoginHelper.getLogger().error("verify wechat code get exception:" + e.getMessage(), null);
            response = new JSONObject();
        }

        return response;
    }
}
