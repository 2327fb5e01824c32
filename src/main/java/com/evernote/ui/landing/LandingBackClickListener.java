/*
 * Back-button click handler for LandingActivityV7 that drops a tap when ClickThrottle reports a
 * rapid click, so those taps never reach onBackPressed.
 */
package com.evernote.ui.landing;

import android.view.View;

import app.auth.ClickThrottle;

class LandingBackClickListener implements View.OnClickListener {
    final LandingActivityV7 activity;

    LandingBackClickListener(LandingActivityV7 activity) {
        this.activity = activity;
    }

    @Override public void onClick(View v) {
        if (ClickThrottle.isRapidClick()) {
            return;
        }
        activity.onBackPressed();
    }
}
