package com.evernote.ui;

import com.obnevio.login.ctdid.CtdidLoginClient;
import com.obnevio.wxapi.JsonCallback;

import org.json.JSONObject;

/**
 * Hands the server's reply to binding the account with Ctdid back to the login client: code 200 is
 * a success, any other reply (an empty object after a failed request) a failure.
 */
class CtdidBindCallback implements JsonCallback {
    final CtdidLoginClient client;

    CtdidBindCallback(CtdidLoginClient client) {
        this.client = client;
    }

    @Override
    public void onResult(JSONObject response) {
        if (response != null && response.optInt("code") == 200) {
            client.onLoginSuccess(response);
        } else {
            client.onLoginFailed();
        }
    }
}
