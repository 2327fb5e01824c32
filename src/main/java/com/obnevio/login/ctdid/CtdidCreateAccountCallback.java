/*
 * Receives the createUser result for LoginCTDIDCreateAccountActivity. On success it records the
 * signup event, returns any content.authenticationToken in the result intent, and finishes the
 * activity with result code 1025. On failure it only logs through that activity's logger, leaving
 * the screen open so the user can press create again.
 */
package com.obnevio.login.ctdid;

import android.content.Intent;

import com.evernote.client.tracker.Tracker;
import com.obnevio.login.LoginHelper;

import logging2.Logger2;

import org.json.JSONObject;

class CtdidCreateAccountCallback implements LoginHelper.CreateUserCallback {

    final LoginCTDIDCreateAccountActivity activity;

    CtdidCreateAccountCallback(LoginCTDIDCreateAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject result) {
        Tracker.trackEvent("account_signup", "wechat_signup", "create_account_directly", null);
        Intent intent = new Intent();
        // A response without content or without the token still finishes with 1025, just with no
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
        Logger2 logger = LoginCTDIDCreateAccountActivity.logger();
        logger.error(new StringBuilder("verify wechat code get exception:").append(exception).toString(), null);
    }

}
