/*
 * Click handler that sets the fragment's mShowFullRegisterPage flag, refreshes its visibility and
 * then asks the LandingActivityV7 host to show the registration page. The flag is set first so
 * that updateFullRegisterVisibility reads the new value.
 */
package com.evernote.ui.landing;

import android.view.View;

class RegistrationFullPageClickListener implements View.OnClickListener {
    final RegistrationFragment fragment;

    RegistrationFullPageClickListener(RegistrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(View v) {
        fragment.mShowFullRegisterPage = true;
        fragment.updateFullRegisterVisibility();
        ((LandingActivityV7) fragment.activity).showRegistrationPage(true);
    }
}
