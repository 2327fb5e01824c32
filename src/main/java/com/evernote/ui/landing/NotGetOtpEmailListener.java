package com.evernote.ui.landing;

import android.view.View;

import com.evernote.client.tracker.Tracker;

/**
 * Sends the user back toward email sign-up. It dismisses the dialog, presses back once or twice,
 * then tracks the choice.
 */
class NotGetOtpEmailListener implements View.OnClickListener {
    final NotGetOTPFragment fragment;

    NotGetOtpEmailListener(final NotGetOTPFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        fragment.dismiss();
        fragment.getActivity().onBackPressed();
        // A second back step is taken unless the callback is a MobileCreateFragment.
        if (!(fragment.callback instanceof MobileCreateFragment)) {
            fragment.getActivity().onBackPressed();
        }
        Tracker.trackEvent("account_signup", "click_sms_help_btn", "signup_with_email", null);
    }
}
