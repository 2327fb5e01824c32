/*
 * Asks for the login status of the QR code session by posting the static sessionId and a fixed
 * channelId, signed, to /third/auth/v1/loginStatusCheck. A failed request is logged and replaced
 * by an empty JSONObject. Its missing code then reads as 0, which sends pollQrcodeStatus down its
 * retry branch.
 */
package com.obnevio.wxapi;

import com.evernote.util.HttpRequestHelper;

import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONObject;

class LoginStatusCallable implements Callable {
    LoginStatusCallable(WechatLoginHelper wechatLoginHelper) {
    }

    @Override
    public Object call() throws Exception {
        final Request.Builder requestBuilder = HttpRequestHelper.createRequestBuilder(WechatLoginHelper.getHost() + "/third/auth/v1/loginStatusCheck");

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("sessionId", WechatLoginHelper.sessionId);
        jsonObject.put("channelId", "YOUR_WECHAT_QRCODE_APP_ID");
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
