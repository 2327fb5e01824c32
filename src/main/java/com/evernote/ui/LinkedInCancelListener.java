/*
 * Handles the cancel button of the LinkedIn authentication dialog by logging the click, with
 * nothing else done.
 */
package com.evernote.ui;

import android.content.DialogInterface;

final class LinkedInCancelListener implements DialogInterface.OnClickListener {

    /**
     * The fragment argument is not stored.
     */
    LinkedInCancelListener(ContextPreferenceFragment contextPreferenceFragment) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ContextPreferenceFragment.LOG.debug("showLinkedInAuthenticationDialog - onClick for cancel button called", null);
    }
}
