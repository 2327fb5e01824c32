package com.obnevio.wxapi;

import android.content.Context;

import org.json.JSONObject;

/**
 * Result of checking a WeChat auth code (WechatLoginHelper.verifyAuthCode): onSuccess with the
 * server's reply (code 200), onUnbound when the WeChat account is bound to no user (code 202),
 * onError with a message for any other code. getContext gives the strings; null shows nothing.
 */
public interface WechatAuthCallback {
    Context getContext();

    void onSuccess(JSONObject result);

    void onUnbound();

    void onError(String error);
}
