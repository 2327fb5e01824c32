/*
 * Handles a click on an account-info preference. When the network is unreachable it does nothing.
 * Otherwise it shows dialog 8, then either opens dialog 15 and tracks a disconnect, or starts a
 * Ctdid login. The login callbacks remove dialog 8 in every outcome, show dialog 17 on success or
 * dialog 16 on failure, and on pending verification check the login with the account's auth token.
 */
package com.evernote.ui;

import android.preference.Preference;

import androidx.annotation.NonNull;

import com.evernote.client.tracker.Tracker;
import com.obnevio.login.ctdid.CtdidLoginClient;
import com.obnevio.login.ctdid.CtdidLoginManager;

import org.json.JSONObject;

class AccountInfoClickListener2 implements Preference.OnPreferenceClickListener {
    final AccountInfoPreferenceFragment fragment;
    final boolean wechatConnected;

    AccountInfoClickListener2(AccountInfoPreferenceFragment fragment, boolean z) {
        this.fragment = fragment;
        this.wechatConnected = z;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // A true result from checkNetworkUnreachable stops the click before any dialog opens.
        if (fragment.checkNetworkUnreachable()) {
            return false;
        }
        // In the connected branch, nothing here removes dialog 8 after dialog 15 is shown.
        fragment.activity.showDialog(8);
        if (this.wechatConnected) {
            fragment.activity.showDialog(15);
            Tracker.trackEvent("account_login", "click_wechat_disconnect", "setting_page", null);
        } else {
            CtdidLoginManager loginManager = new CtdidLoginManager();
            loginManager.startAuth(this.fragment.activity, new CtdidLoginClient() {
                @Override
                public void onCtdidAppLaunched() {
                    // Once the external app has opened, dialog 8 is removed.
                    AccountInfoClickListener2.this.fragment.activity.removeDialog(8);
                }

                @Override
                public void onLoginSuccess(@NonNull JSONObject jSONObject) {
                    AccountInfoClickListener2.this.fragment.activity.removeDialog(8);
                    AccountInfoClickListener2.this.fragment.activity.showDialog(17);
                }

                @Override
                public void onLoginFailed() {
                    AccountInfoClickListener2.this.fragment.activity.showDialog(16);
                    AccountInfoClickListener2.this.fragment.activity.removeDialog(8);
                }

                @Override
                public void onUserCancelled() {
                    AccountInfoClickListener2.this.fragment.activity.removeDialog(8);
                }

                @Override
                public void onPendingVerification() {
                    AccountInfoClickListener2.this.fragment.activity.removeDialog(8);
                    // The auth token is read from the fragment's account when this callback runs,
                    // and this anonymous client is handed to CtdidBindCallback.
                    loginManager.checkLoginInfo(AccountInfoClickListener2.this.fragment.getAccount().getInfo().getAuthToken(), new CtdidBindCallback(this));
                }
            });
        }
        // Every path returns false, so the click is reported as not handled.
        return false;
    }
}
