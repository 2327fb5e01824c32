package com.evernote.ui;

import android.os.Bundle;
import android.preference.Preference;

import com.evernote.util.NotificationUtil;
import com.obnevio.R;

/**
 * The notifications page of the settings (also opened from the system's notification settings of
 * the app, through NotificationSettingsDelegate): the quick-note notification on or off, and the
 * help page for reminders that do not go off.
 */
public class NotificationsPreferenceFragment extends EvernotePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.notifications_preferences);

        // The check box is AppPrefs.quickNoteNotification's key: the change is stored, and the
        // notification is shown or removed at once.
        findPreference("quickNoteNotification").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                NotificationUtil.setQuickNoteNotification(getActivity(), (Boolean) newValue);
                return true;
            }
        });
        findPreference("reminders_not_working").setOnPreferenceClickListener(new ReminderPreferenceClickListener(this));
    }
}
