/*
 * Handles the WeChat preference click. Offline clicks do nothing. Otherwise dialog 8 is shown;
 * connected accounts then get dialog 9 and a tracked disconnect, and others start a WeChat login
 * through WechatLoginHelper and track a connect.
 */
package com.evernote.ui;

import android.preference.Preference;

import com.evernote.client.tracker.Tracker;
import com.obnevio.wxapi.ApiProvider;
import com.obnevio.wxapi.WeChatSession;
import com.obnevio.wxapi.WechatLoginHelper;

class WeChatConnectClickListener implements Preference.OnPreferenceClickListener {
    final AccountInfoPreferenceFragment fragment;
    final boolean connected;

    WeChatConnectClickListener(AccountInfoPreferenceFragment fragment, boolean z) {
        this.fragment = fragment;
        this.connected = z;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (fragment.checkNetworkUnreachable()) {
            return false;
        }
        fragment.activity.showDialog(8);
        if (this.connected) {
            fragment.activity.showDialog(9);
            Tracker.trackEvent("account_login", "click_wechat_disconnect", "setting_page", null);
        } else {
            // The pending flag is set before the login starts; the helper gets the fragment's
            // activity as its session, read each time getProvider is called.
            fragment.wechatRequestPending = true;
            WechatLoginHelper helper = new WechatLoginHelper(null);
            helper.handleLoginNormal(new ApiProvider() {
                @Override
                public WeChatSession getProvider() {
                    return fragment.activity;
                }
            });
            Tracker.trackEvent("account_login", "click_wechat_connect", "setting_page", null);
        }
        // Every path returns false.
        return false;
    }
}
