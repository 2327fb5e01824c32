package com.evernote.ui.landing;

import android.view.View;

/**
 * Closes the "did not get the code" dialog fragment on click, with no other action.
 */
class NotGetOtpDismissListener implements View.OnClickListener {
    final NotGetOTPFragment fragment;

    NotGetOtpDismissListener(final NotGetOTPFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        fragment.dismiss();
    }
}
