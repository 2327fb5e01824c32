/*
 * Toggles LinkedIn sign-in from a preference. When already authorized, it logs out and resets the
 * title to the sign-in text; otherwise it starts the auth activity with request code 9. The click
 * is always reported as handled.
 */
package com.evernote.ui;

import android.preference.Preference;

import com.evernote.cardscan.CardscanManager;
import com.obnevio.R;

class LinkedInPreferenceClickListener implements Preference.OnPreferenceClickListener {
    final CardscanManager authHelper;
    final BusinessCardsPreferenceFragment fragment;
    final Preference preference;

    LinkedInPreferenceClickListener(BusinessCardsPreferenceFragment businessCardsPreferenceFragment, CardscanManager cardscanManager, Preference preference2) {
        this.fragment = businessCardsPreferenceFragment;
        this.authHelper = cardscanManager;
        this.preference = preference2;
    }

    @Override // android.preference.Preference.OnPreferenceClickListener
    public boolean onPreferenceClick(Preference preference2) {
        if (this.authHelper.isLinkedInAuthorized()) {
            this.authHelper.logoutLinkedIn();
            // The title is set on the preference given to the constructor, not on the clicked one
            // passed to this method.
            this.preference.setTitle(R.string.linked_in_pref_title_sign_in);
        } else {
            this.fragment.startActivityForResult(LinkedInAuthActivity.createIntent(this.fragment.activity), 9);
        }
        return true;
    }
}
