/*
 * When the delete-account preference is clicked, logs a tracking event and starts the account
 * expunge flow on the fragment.
 */
package com.evernote.ui;

import android.preference.Preference;

import com.evernote.client.tracker.Tracker;

class AccountDeleteClickListener implements Preference.OnPreferenceClickListener {
    final AccountInfoPreferenceFragment fragment;

    AccountDeleteClickListener(AccountInfoPreferenceFragment accountInfoPreferenceFragment) {
        this.fragment = accountInfoPreferenceFragment;
    }

    @Override // android.preference.Preference.OnPreferenceClickListener
    public boolean onPreferenceClick(Preference preference) {
        Tracker.trackEvent("delete_account", "delete_account_entr_click", " ", null);
        AccountInfoPreferenceFragment.startExpungeFlow(this.fragment);
        // Returning true marks the click as handled, so the preference does not run its default
        // action.
        return true;
    }
}
