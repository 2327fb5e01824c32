/*
 * Preference click handler that opens EverRecCardCommonWordsActivity from the recording settings
 * fragment's activity; it reports the click as handled in every case.
 */
package com.evernote.ui;

import android.content.Intent;
import android.preference.Preference;

import com.evernote.ui.pinlock.LockablePreferenceActivity;
import com.obnevio.everreccard.ui.commonwords.EverRecCardCommonWordsActivity;

import java.util.Objects;

public final class CommonWordsPreferenceListener implements Preference.OnPreferenceClickListener {
    public final RecordingSettingsPreferenceFragment fragment;

    public CommonWordsPreferenceListener(RecordingSettingsPreferenceFragment recordingSettingsPreferenceFragment) {
        this.fragment = recordingSettingsPreferenceFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        RecordingSettingsPreferenceFragment recordingSettingsPreferenceFragment = this.fragment;
        int i = RecordingSettingsPreferenceFragment.DEFAULT_VALUE;
        // Throws at once if the listener was built with a null fragment.
        Objects.requireNonNull(recordingSettingsPreferenceFragment);
        LockablePreferenceActivity lockablePreferenceActivity = recordingSettingsPreferenceFragment.activity;
        // With no activity yet, the click is swallowed: nothing starts, but true is still
        // returned.
        if (lockablePreferenceActivity != null) {
            lockablePreferenceActivity.startActivity(new Intent(lockablePreferenceActivity, EverRecCardCommonWordsActivity.class));
        }
        return true;
    }
}
