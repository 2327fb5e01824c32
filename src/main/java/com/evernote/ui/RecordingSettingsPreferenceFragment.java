/*
 * Shows the recording settings from an XML resource and attaches click listeners to the
 * "common_words" and "voice_offline_model" entries when they exist. It keeps the offline model
 * entry's summary in step with whether the default model is ready, checking once at creation and
 * again on each resume.
 */
package com.evernote.ui;

import android.os.Bundle;
import android.preference.Preference;

import com.k2fsa.sherpa.onnx.OfflineModels;
import com.obnevio.R;
import com.obnevio.everreccard.helper.VoiceModelDownloadManager;

public class RecordingSettingsPreferenceFragment extends EvernotePreferenceFragment{
	public static final int DEFAULT_VALUE = 0;

	/**
	 * Picks the summary from VoiceModelDownloadManager's readiness check for OfflineModels'
	 * default model.
	 */
	private void updateOfflineModelSummary(Preference preference) {
		if (VoiceModelDownloadManager.INSTANCE.isModelReady(OfflineModels.INSTANCE.getDEFAULT_MODEL())) {
			preference.setSummary(R.string.voice_offline_model_downloaded);
		} else {
			preference.setSummary(R.string.voice_offline_model_not_downloaded);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.recording_settings_preferences);

		Preference preference = findPreference("common_words");
		if (preference != null) {
			preference.setOnPreferenceClickListener(
					new CommonWordsPreferenceListener(RecordingSettingsPreferenceFragment.this));
		}

		Preference offlineModelPreference = findPreference("voice_offline_model");
		if (offlineModelPreference != null) {
			offlineModelPreference.setOnPreferenceClickListener(
					new OfflineModelPreferenceListener(RecordingSettingsPreferenceFragment.this));
			updateOfflineModelSummary(offlineModelPreference);
		}
	}

	@Override
	public void onResume() {
		// Checked again on resume, so the summary reflects a download that finished while the
		// screen was away.
		super.onResume();
		Preference offlineModelPreference = findPreference("voice_offline_model");
		if (offlineModelPreference != null) {
			updateOfflineModelSummary(offlineModelPreference);
		}
	}
}
