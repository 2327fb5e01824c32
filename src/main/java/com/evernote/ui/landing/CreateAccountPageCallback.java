/*
 * One-shot listener on the outer pager, used when a failed login returns to account creation. When
 * the page is ready it moves the landing StateFragment to its registration slot (position 0) and
 * hands off to a CreateAccountPageFocusCallback. It then unregisters itself, so it fires only once
 * per registration.
 */
package com.evernote.ui.landing;

import androidx.fragment.app.Fragment;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;

class CreateAccountPageCallback implements EvernoteFragmentPagerAdapter.PageChangeListener {
    final LandingActivityV7 landing;
    final boolean flag;
    /**
     * Not read here; the focus stage passes it to fragmentWillBeShown.
     */
    final Boolean shown;

    CreateAccountPageCallback(LandingActivityV7 landingActivityV7, boolean z, Boolean bool) {
        this.landing = landingActivityV7;
        this.flag = z;
        this.shown = bool;
    }

    @Override
    public void onPageReady() {
        this.landing.getStateFragment().setPosition(0);
        this.landing.getStateFragment().setPageListener(new CreateAccountPageFocusCallback(this));
        this.landing.pagerAdapter.setPageReadyListener(null);
    }

    @Override
    public void onItemInstantiated(int i, Fragment fragment) {
    }

    @Override
    public void onDataSetChanged() {
    }
}
