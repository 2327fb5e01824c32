/*
 * Click handler that runs onBackPressed on the RegistrationFragment's activity, which must be a
 * LandingActivityV7 or the cast throws.
 */
package com.evernote.ui.landing;

import android.view.View;

class ActivityBackClickListener implements View.OnClickListener {
    final RegistrationFragment fragment;

    ActivityBackClickListener(RegistrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(View v) { ((LandingActivityV7) fragment.activity).onBackPressed(); }
}
