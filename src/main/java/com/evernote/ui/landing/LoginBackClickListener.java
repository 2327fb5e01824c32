package com.evernote.ui.landing;

import android.view.View;

/**
 * Makes the login fragment's back button act like the system back key, through the activity's
 * onBackPressed.
 */
class LoginBackClickListener implements View.OnClickListener {
    final LoginFragment fragment;

    LoginBackClickListener(final LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        fragment.activity.onBackPressed();
    }
}
