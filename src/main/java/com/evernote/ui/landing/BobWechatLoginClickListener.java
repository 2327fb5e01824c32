package com.evernote.ui.landing;

import android.view.View;

import com.evernote.client.tracker.Tracker;
import com.evernote.util.AccountUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.R;
import com.obnevio.wxapi.WechatLoginHelper;
import login.tip.LastLoginWayTip;

/**
 * Starts a WeChat login from the landing fragment. Privacy acceptance is checked before tracking,
 * so refused clicks are not tracked. It then sets LandingActivity's static WeChat flags, shows a
 * progress dialog on the LandingHost activity and hands the fragment to a new WechatLoginHelper.
 */
class BobWechatLoginClickListener implements View.OnClickListener {
    final BobLandingFragment fragment;

    BobWechatLoginClickListener(final BobLandingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        if (!BobLandingFragment.isPrivacyAccepted(fragment)) {
            BobLandingFragment.hideKeyboard(fragment);
            ToastUtils.show(fragment.getString(R.string.agree_privacy_tips), 1);
            return;
        }
        Tracker.trackEvent("account_login", "click_wechat_login_btn", "", null);
        // These static flags are set before the in-progress check, so they change even when the
        // click returns early.
        LandingActivity.mWechatLoginLoading = true;
        LandingActivity.isWechatLoginFromOneClick = false;
        // While a login is already in progress, no dialog, saved login way or new request is
        // started.
        if (com.evernote.ui.helper.BootstrapManager.getInstance().isLoginInProgress()) {
            return;
        }
        ((LandingHost)fragment.activity).showGenericProgressDialog();
        LastLoginWayTip.saveLoginWay("wechat_login");
        new WechatLoginHelper(null).handleLoginNormal(fragment);
    }
}
