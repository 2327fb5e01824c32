package com.evernote.ui.landing;

import android.view.View;

class SsoLoginClickListener implements View.OnClickListener {
    final SSOLoginFragment fragment;

    SsoLoginClickListener(SSOLoginFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Forwards every tap to submit without any checks of its own.
     */
    @Override public void onClick(View v) {
        fragment.submit();
    }
}
