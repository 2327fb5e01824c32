package com.evernote.ui.landing;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.core.view.ViewCompat;

import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.widget.EmailAutofillCallback;

/**
 * Tracks, for the autofill split test, whether the user edits an autofilled email or types one by
 * hand. Only afterTextChanged acts, and only while the test is enabled and the email field is
 * attached to a window. The edit event is sent at most once, guarded by the fragment's
 * mTrackedEmailEdit flag. Typing is tracked by the fragment's runnable after a pause.
 */
class BobEmailTextWatcher implements TextWatcher {
    final BobLandingFragment fragment;

    BobEmailTextWatcher(final BobLandingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(final Editable editable) {
        if (AutofillTest.Companion.isEnabled() && ViewCompat.isAttachedToWindow(fragment.emailInput)) {
            // The host activity must implement EmailAutofillCallback, since its answer decides
            // between the edit and the typing paths.
            if (((EmailAutofillCallback)fragment.activity).hasAutofilledEmail()) {
                if (!fragment.mTrackedEmailEdit) {
                    Tracker.trackEvent("split_test_action", "DRDNOTE_28241_Autofill", "B_Autofill_edit_email");
                    fragment.mTrackedEmailEdit = true;
                }
            }
            else if (!fragment.mTrackedEmailType) {
                BobLandingFragment.LOG.debug("afterTextChanged(): action = DRDNOTE_28241_Autofill, POST runnable", null);
                // Removing before posting debounces the runnable: each change restarts the 1000 ms
                // delay. Example: changes at 0 ms and 400 ms make it run once, at 1400 ms.
                fragment.emailInput.removeCallbacks(fragment.emailTypeTrackingRunnable);
                fragment.emailInput.postDelayed(fragment.emailTypeTrackingRunnable, 1000L);
            }
        }
    }

    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
    }

    @Override
    public void onTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
    }
}
