/*
 * Receives the createUser result for LoginWechatCreateAccountActivity. On success it records a
 * signup event, copies content.authenticationToken into a result intent when the server sent one,
 * and finishes the activity with result code 1025. On failure it only logs through the activity's
 * logger, so the activity stays open and the user can try again.
 */
package com.obnevio.login;

import android.content.Intent;

import com.evernote.client.tracker.Tracker;

import logging2.Logger2;

import org.json.JSONObject;

class WechatCreateAccountCallback implements LoginHelper.CreateUserCallback {

    final LoginWechatCreateAccountActivity activity;

    WechatCreateAccountCallback(LoginWechatCreateAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject result) {
        Tracker.trackEvent("account_signup", "wechat_signup", "create_account_directly", null);
        Intent intent = new Intent();
        // When content or its token is missing, the caller still gets 1025, just without the
        // authenticationToken extra.
        if (result.has("content") && result.optJSONObject("content").has("authenticationToken")) {
            String authenticationToken = result.optJSONObject("content").optString("authenticationToken");
            intent.putExtra("authenticationToken", authenticationToken);
        }
        activity.setResult(1025, intent);
        activity.finish();
    }

    @Override
    public void onFailure(final Exception exception) {
        Logger2 logger = LoginWechatCreateAccountActivity.logger();
        logger.error(new StringBuilder("verify wechat code get exception:").append(exception).toString(), null);
    }

}
