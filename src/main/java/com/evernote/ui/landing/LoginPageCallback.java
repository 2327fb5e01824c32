/*
 * First stage of the login-page handoff, registered on the outer pager by
 * LandingActivityV7.showLoginPage. When that page is ready it picks the login slot of the
 * StateFragment and passes the identity to prefill to a LoginPageFocusCallback. It then removes
 * itself from the outer adapter.
 */
package com.evernote.ui.landing;

import androidx.fragment.app.Fragment;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;

class LoginPageCallback implements EvernoteFragmentPagerAdapter.PageChangeListener {
    final LandingActivityV7 landing;
    final boolean wechatLogin;
    final boolean flag1;
    final boolean flag2;
    final boolean flag3;
    final boolean flag4;

    /**
     * showLoginPage passes its isDoingRegister argument as z, so wechatLogin follows that value.
     * The next four parameters are its WeChat, auto, mobile and CTDID login flags, in that order.
     */
    LoginPageCallback(LandingActivityV7 landingActivityV7, boolean z, boolean flag1, boolean z2, boolean z3, boolean z4) {
        this.landing = landingActivityV7;
        this.wechatLogin = z;
        this.flag1 = flag1;
        this.flag2 = z2;
        this.flag3 = z3;
        this.flag4 = z4;
    }

    @Override
    public void onItemInstantiated(int i, Fragment fragment) {
    }

    @Override
    public void onDataSetChanged() {
    }

    @Override
    public void onPageReady() {
        // The identity is read before setPosition: getCurrentFragment resolves through the
        // StateFragment's position, so afterwards it would return the login form.
        BaseAuthFragment currentFrg = this.landing.getCurrentFragment();
        String str;
        if (currentFrg instanceof WechatCreateWithMobileFragment) {
            str = ((WechatCreateWithMobileFragment) currentFrg).getMobileText();
        } else if (currentFrg instanceof RegistrationFragmentFromWechat) {
            str = ((RegistrationFragmentFromWechat) currentFrg).getEmail();
        } else {
            str = this.landing.getBobLandingFragment().getEnteredIdentity();
        }
        // Inner slot 4 is LoginFragmentFromWechat and slot 1 the standard login form.
        this.landing.getStateFragment().setPosition(this.wechatLogin ? 4 : 1);
        this.landing.getStateFragment().setPageListener(new LoginPageFocusCallback(this, str));
        this.landing.pagerAdapter.setPageReadyListener(null);
    }
}
