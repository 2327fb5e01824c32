/*
 * Asks the server about the bind status of an auth token. It posts the token, plus the platform
 * when one is given, as signed JSON to /third/auth/v1/checkBindStatusByAuthToken. A failed request
 * is logged and yields an empty JSONObject.
 */
package com.obnevio.wxapi;

import android.text.TextUtils;

import com.evernote.util.HttpRequestHelper;

import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONObject;

class CheckBindStatusCallable implements Callable {
    final String authToken;
    final String platform;

    CheckBindStatusCallable(String authToken,String platform) {
        this.authToken = authToken;
        this.platform=platform;
    }

    @Override
    public Object call() throws Exception {
        final Request.Builder requestBuilder = HttpRequestHelper.createRequestBuilder(WechatLoginHelper.getHost() + "/third/auth/v1/checkBindStatusByAuthToken");

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("authToken", authToken);
        // A null or empty platform leaves the key out of both the body and the signed string,
        // which is what checkBindStatus relies on when it passes null.
        if (!TextUtils.isEmpty(platform)){
            jsonObject.put("platform", platform);
        }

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
