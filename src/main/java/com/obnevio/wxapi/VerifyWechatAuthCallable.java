/*
 * Sends a verification code to the server. It posts the code and a fixed channelId, signed, to
 * /third/auth/v1/verifyWechatAuth on the current host and returns the parsed JSON, from which
 * verifyAuthCode reads code and content.sessionId. A failed request is logged and becomes an empty
 * JSONObject. verifyAuthCode then reads its code as 0 and treats it as an error.
 */
package com.obnevio.wxapi;

import android.os.Build;

import androidx.annotation.RequiresApi;

import com.evernote.util.HttpRequestHelper;

import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONObject;

class VerifyWechatAuthCallable implements Callable {
    final String verificationCode;

    VerifyWechatAuthCallable(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public Object call() throws Exception {
        final String url = WechatLoginHelper.getHost()
                + "/third/auth/v1/verifyWechatAuth";
        WechatLoginHelper.getLogger().debug("想看 verifyWechatCode getCurrentHost()=" + WechatLoginHelper.getHost() +
                "  ServiceURLs.WECHAT_AUTH_VERIFY=" + "/third/auth/v1/verifyWechatAuth", null);
        final Request.Builder requestBuilder = HttpRequestHelper
                .createRequestBuilder(url);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("verificationCode", verificationCode);
        // Added before addSignature so that the channelId is covered by the signature.
        jsonObject.put("channelId", "YOUR_WECHAT_APP_ID");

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
