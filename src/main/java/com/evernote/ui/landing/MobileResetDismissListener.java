package com.evernote.ui.landing;

import android.view.View;

/**
 * Closes the mobile reset verification dialog on click. dismissAllowingStateLoss allows this even
 * after the fragment's state has been saved.
 */
class MobileResetDismissListener implements View.OnClickListener {
    final MobileResetVerifyFragment fragment;

    MobileResetDismissListener(final MobileResetVerifyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        fragment.dismissAllowingStateLoss();
    }
}
