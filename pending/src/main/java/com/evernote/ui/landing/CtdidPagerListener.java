package com.evernote.ui.landing;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;

/**
 * Page listener that, once an update finishes, moves to page 7 and carries the login id and the
 * three display flags over to the fragment there.
 */
class CtdidPagerListener implements EvernoteFragmentPagerAdapter.PageChangeListener {
    final LandingActivityV7 activity;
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

    @Override public void onFragmentInstantiated(int pos, Fragment fragment) { }
    @Override public void onStartUpdate() { }

    @Override public void onFinishUpdate() {
        BaseAuthFragment frag = activity.getCurrentFragment();
        // Captured before showPage(7), so the value comes from the fragment being left, not from
        // the new page.
        final String capturedLoginId;
        if (frag instanceof WechatCreateWithMobileFragment) {
            capturedLoginId = ((WechatCreateWithMobileFragment) frag).getMobileText();
        } else if (frag instanceof RegistrationFragmentFromWechat) {
            capturedLoginId = ((RegistrationFragmentFromWechat) frag).getEmail();
        } else {
            capturedLoginId = activity.getBobLandingFragment().getUsername();
        }

        activity.getStateFragment().showPage(7);
        // Registered before the update call below, so it receives that update's finish.
        activity.getStateFragment().setPageListener(new EvernoteFragmentPagerAdapter.PageChangeListener() {
            @Override public void onFinishUpdate() {
                // The cast assumes page 7 holds a LoginFragmentFromCTDID; anything else throws
                // ClassCastException.
                LoginFragmentFromCTDID fragment = (LoginFragmentFromCTDID)
                        activity.getStateFragment().getPageFragment(7);

                fragment.setupFormViews();
                fragment.setPrefillUsername(capturedLoginId);

                fragment.optionView.setVisibility(visible ? View.VISIBLE : View.GONE);
                fragment.showTitle = showTitle;
                fragment.showSkip = showSkip;
                fragment.showHelp = showHelp;

                // Run only once
                activity.getStateFragment().setPageListener(null);
            }

            @Override public void onFragmentInstantiated(int pos, Fragment fragment) { }
            @Override public void onStartUpdate() { }
        });

        activity.pagerAdapter.update(null);
    }
}
