package com.evernote.ui.landing;

import android.view.View;

import com.evernote.client.tracker.Tracker;
import com.evernote.util.ToastUtils;
import com.obnevio.R;
import login.tip.LastLoginWayTip;

/**
 * Starts national-ID login from the landing fragment once the privacy terms are accepted.
 * Otherwise it hides the keyboard and shows a toast asking the user to agree. The click is tracked
 * before the privacy check, so refused clicks are counted too.
 */
class BobNationalIdClickListener implements View.OnClickListener {
    final BobLandingFragment fragment;

    BobNationalIdClickListener(final BobLandingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        Tracker.trackEvent("account_login", "click_national_id", "", null);
        if (!BobLandingFragment.isPrivacyAccepted(fragment)) {
            BobLandingFragment.hideKeyboard(fragment);
            ToastUtils.show(fragment.getString(R.string.agree_privacy_tips), 1);
            return;
        }
        // The host activity must be a LandingActivityV7; it is passed as both arguments of
        // startAuth.
        final LandingActivityV7 landingActivityV7 = (LandingActivityV7)fragment.activity;
        landingActivityV7.ctdidLoginHelper.startAuth(landingActivityV7, landingActivityV7);
        // The login way is saved only after auth has been started, never on a refused click.
        LastLoginWayTip.saveLoginWay("ctdid_login");
    }
}
