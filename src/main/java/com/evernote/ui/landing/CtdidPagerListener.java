/*
 * Pager listener that, once the current page is ready, moves the landing pager to position 7 and
 * fills in the LoginFragmentFromCTDID shown there. onPageReady first reads a login identity from
 * whichever fragment is current. It then sets the position, installs a one-shot nested listener
 * and calls notifyDataSetChanged so the adapter rebuilds. When the new page reports ready, the
 * nested listener copies the identity and the four flags into that fragment and removes itself.
 * The state fragment's page listener is the shared state that links the two steps.
 */
package com.evernote.ui.landing;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;

class CtdidPagerListener implements EvernoteFragmentPagerAdapter.PageChangeListener {
    final LandingActivityV7 activity;
    /**
     * The flags are copied into the page-7 fragment: visible drives wechatHintView, showTitle sets
     * isAutoLogin, showSkip sets isMobileLogin and showHelp sets isCtdidLogin.
     */
    final boolean visible;
    final boolean showTitle;
    final boolean showSkip;
    final boolean showHelp;

    CtdidPagerListener(LandingActivityV7 activity, boolean visible, boolean showTitle, boolean showSkip, boolean showHelp) {
        this.activity = activity;
        this.visible = visible;
        this.showTitle = showTitle;
        this.showSkip = showSkip;
        this.showHelp = showHelp;
    }

    @Override public void onItemInstantiated(int pos, Fragment fragment) { }
    @Override public void onDataSetChanged() { }

    @Override public void onPageReady() {
        BaseAuthFragment frag = activity.getCurrentFragment();
        // Captured before setPosition(7), so the value comes from the fragment being left, not from
        // the new page.
        final String capturedLoginId;
        if (frag instanceof WechatCreateWithMobileFragment) {
            capturedLoginId = ((WechatCreateWithMobileFragment) frag).getMobileText();
        } else if (frag instanceof RegistrationFragmentFromWechat) {
            capturedLoginId = ((RegistrationFragmentFromWechat) frag).getEmail();
        } else {
            // Any other current fragment falls back to the identity typed in the fragment returned
            // by getBobLandingFragment.
            capturedLoginId = activity.getBobLandingFragment().getEnteredIdentity();
        }

        activity.getStateFragment().setPosition(7);
        activity.getStateFragment().setPageListener(new EvernoteFragmentPagerAdapter.PageChangeListener() {
            @Override public void onPageReady() {
                // The cast requires the fragment at position 7 to be a LoginFragmentFromCTDID, or
                // it throws here.
                LoginFragmentFromCTDID fragment = (LoginFragmentFromCTDID)
                        activity.getStateFragment().getFragment(7);

                fragment.setupFormViews();
                fragment.setPrefillUsername(capturedLoginId);

                fragment.wechatHintView.setVisibility(visible ? View.VISIBLE : View.GONE);
                fragment.isAutoLogin = showTitle;
                fragment.isMobileLogin = showSkip;
                fragment.isCtdidLogin = showHelp;

                // Run only once
                activity.getStateFragment().setPageListener(null);
            }

            @Override public void onItemInstantiated(int pos, Fragment fragment) { }
            @Override public void onDataSetChanged() { }
        });

        // The refresh is triggered only after the nested listener is set, so its onPageReady is
        // the one that fires for the new page.
        activity.pagerAdapter.notifyDataSetChanged();
    }
}
