/*
 * Callable that asks the auth server to unbind a WeChat account by auth token. It posts a signed
 * JSON body and returns the parsed JSON reply; a failed request is logged and yields an empty
 * JSONObject instead of an exception.
 */
package com.obnevio.wxapi;

import com.evernote.util.HttpRequestHelper;

import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.FormBody;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

class UnbindWechatTask implements Callable<JSONObject> {
    final String authToken;

    UnbindWechatTask(WechatLoginHelper wechatLoginHelper, String authToken) {
        this.authToken = authToken;
    }

    @Override
    public JSONObject call() throws Exception {
        Request.Builder builder = HttpRequestHelper.createRequestBuilder(WechatLoginHelper.getHost() + "/third/auth/v1/unbindUserByAuthToken");
        new FormBody.Builder();
        JSONObject params = new JSONObject();
        try {
            params.put("authToken", authToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Outside the try, so a JSONException here propagates out of call().
        params.put("platform", "weixin");
        // Runs after both fields are set, so addSignature sees the final parameters.
        WechatLoginHelper.addSignature(params);
        HttpRequestHelper.setJsonBody(params, MediaType.get("application/json; charset=utf-8"), builder, "POST");
        JSONObject response;
        try {
            response = HttpRequestHelper.requestForJSON(builder.build());
        } catch (Exception ex) {
            WechatLoginHelper.getLogger().error("verify wechat code get exception:" + ex.getMessage(), null);
            response = new JSONObject();
        }
        return response;
    }
}
