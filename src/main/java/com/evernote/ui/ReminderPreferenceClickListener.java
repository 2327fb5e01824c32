/*
 * Opens ReminderNotEffectActivity when the preference is tapped and returns true, so the click
 * counts as handled.
 */
package com.evernote.ui;

import android.content.Intent;
import android.preference.Preference;

class ReminderPreferenceClickListener implements Preference.OnPreferenceClickListener {
    final NotificationsPreferenceFragment fragment;

    ReminderPreferenceClickListener(NotificationsPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // getActivity() supplies the context, so the fragment must be attached when the click
        // arrives.
        Intent reminderIntent = new Intent(fragment.getActivity(), ReminderNotEffectActivity.class);
        fragment.startActivity(reminderIntent);
        return true;
    }
}
