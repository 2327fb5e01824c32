/*
 * Preference click handler that launches the voice offline model screen from the recording
 * settings fragment's activity and reports the click as handled.
 */
package com.evernote.ui;

import android.preference.Preference;

import com.obnevio.everreccard.ui.voiceofflinemodel.VoiceOfflineModelActivity;

import java.util.Objects;

public final class OfflineModelPreferenceListener implements Preference.OnPreferenceClickListener {
    public final RecordingSettingsPreferenceFragment fragment;

    public OfflineModelPreferenceListener(RecordingSettingsPreferenceFragment recordingSettingsPreferenceFragment) {
        this.fragment = recordingSettingsPreferenceFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        RecordingSettingsPreferenceFragment recordingSettingsPreferenceFragment = this.fragment;
        int i = RecordingSettingsPreferenceFragment.DEFAULT_VALUE;
        Objects.requireNonNull(recordingSettingsPreferenceFragment);
        // Unlike the common words listener, this passes the activity on without a null check, so a
        // null activity reaches launch unchanged.
        VoiceOfflineModelActivity.launch(recordingSettingsPreferenceFragment.activity);
        return true;
    }
}
