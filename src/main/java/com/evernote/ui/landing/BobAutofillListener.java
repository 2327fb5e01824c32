package com.evernote.ui.landing;

import android.util.SparseArray;
import android.view.autofill.AutofillValue;

import com.evernote.ui.widget.EmailAutofillCallback;

/**
 * Forwards autofill events from the email field to the hosting activity, which must implement
 * EmailAutofillCallback. hasAutofilledEmail here always answers false; BobEmailTextWatcher asks
 * the activity instead.
 */
class BobAutofillListener implements EmailAutofillCallback {
    final BobLandingFragment fragment;

    BobAutofillListener(final BobLandingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean hasAutofilledEmail() {
        return false;
    }

    @Override
    public void onAutofill(final SparseArray<AutofillValue> sparseArray) {
        // Cancelling the pending typing runnable first keeps an autofilled value from being
        // tracked as typed input.
        fragment.emailInput.removeCallbacks(fragment.emailTypeTrackingRunnable);
        ((EmailAutofillCallback)fragment.activity).onAutofill(sparseArray);
    }
}
