package com.evernote.ui.landing;

import android.content.DialogInterface;

/**
 * Closes the claim-contact activity when its dialog is cancelled, such as by the back key.
 */
class ClaimContactCancelListener implements DialogInterface.OnCancelListener {
    final ClaimContactActivity activity;

    ClaimContactCancelListener(final ClaimContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        activity.finish();
    }
}
