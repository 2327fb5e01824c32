package com.evernote.ui.landing;

import android.view.View;

import com.evernote.client.tracker.Tracker;

/**
 * Asks the fragment's callback for a voice code instead of SMS, tracks the request and always
 * dismisses the dialog.
 */
class NotGetOtpVoiceListener implements View.OnClickListener {
    final NotGetOTPFragment fragment;

    NotGetOtpVoiceListener(final NotGetOTPFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        try {
            fragment.callback.requestVoiceCode();
            Tracker.trackEvent("account_signup", "click_sms_help_btn", "voice_code", null);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        fragment.dismiss();
    }
}
