/*
 * Opens the notebook picker when the business cards preference is clicked. It returns true, so the
 * click counts as handled and no default preference handling follows.
 */
package com.evernote.ui;

import android.preference.Preference;

class BusinessCardsPreferenceClickListener implements Preference.OnPreferenceClickListener {
    final BusinessCardsPreferenceFragment fragment;

    BusinessCardsPreferenceClickListener(BusinessCardsPreferenceFragment businessCardsPreferenceFragment) {
        this.fragment = businessCardsPreferenceFragment;
    }

    @Override // android.preference.Preference.OnPreferenceClickListener
    public boolean onPreferenceClick(Preference preference) {
        this.fragment.launchNotebookPicker();
        return true;
    }
}
