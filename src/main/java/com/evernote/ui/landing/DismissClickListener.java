/*
 * Click handler that closes the SSOLoginFragment dialog with dismissAllowingStateLoss, so it still
 * closes after the host's state has been saved.
 */
package com.evernote.ui.landing;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final SSOLoginFragment fragment;

    DismissClickListener(SSOLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(View v) {
        fragment.dismissAllowingStateLoss();
    }
}
