/*
 * Second stage of the create-account handoff. When the inner page is ready, it tells the
 * registration fragment it is about to be shown, passing the parent callback's stored Boolean. It
 * then clears the StateFragment's listener so it runs only once.
 */
package com.evernote.ui.landing;

import androidx.fragment.app.Fragment;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;

class CreateAccountPageFocusCallback implements EvernoteFragmentPagerAdapter.PageChangeListener {
    final CreateAccountPageCallback callback;

    CreateAccountPageFocusCallback(CreateAccountPageCallback createAccountPageCallback) {
        this.callback = createAccountPageCallback;
    }

    @Override
    public void onPageReady() {
        RegistrationFragment regFrag = this.callback.landing.getRegistrationFragment();
        regFrag.fragmentWillBeShown(this.callback.shown);
        this.callback.landing.getStateFragment().setPageListener(null);
    }

    @Override
    public void onItemInstantiated(int i, Fragment fragment) {
    }

    @Override
    public void onDataSetChanged() {
    }
}
