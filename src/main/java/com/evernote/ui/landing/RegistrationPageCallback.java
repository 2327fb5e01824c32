/*
 * First stage of the registration handoff, registered by showRegistrationPage. When the outer page
 * is ready it selects inner slot 5 (WeChat registration) or 0 (standard registration) and installs
 * a RegistrationPageFocusCallback. It then removes itself from the outer adapter.
 */
package com.evernote.ui.landing;

import androidx.fragment.app.Fragment;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;

class RegistrationPageCallback implements EvernoteFragmentPagerAdapter.PageChangeListener {
    final LandingActivityV7 landing;
    final boolean fromWechat;

    RegistrationPageCallback(LandingActivityV7 LandingActivityV7, boolean z) {
        this.landing = LandingActivityV7;
        this.fromWechat = z;
    }

    @Override
    public void onItemInstantiated(int i, Fragment fragment) {
    }

    @Override
    public void onDataSetChanged() {
    }

    @Override
    public void onPageReady() {
        this.landing.getStateFragment().setPosition(this.fromWechat ? 5 : 0);
        this.landing.getStateFragment().setPageListener(new RegistrationPageFocusCallback(this));
        this.landing.pagerAdapter.setPageReadyListener(null);
    }
}
