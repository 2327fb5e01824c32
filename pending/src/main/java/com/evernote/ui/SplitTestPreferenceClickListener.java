/*
 * Forwards a preference click to SplitTestPreferenceActivity's static handler, together with the
 * experiment and activity captured at construction.
 */
package com.evernote.ui;

import android.preference.Preference;

import com.evernote.android.experiment.Experiment;

public final class SplitTestPreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final Experiment experiment;
    public final SplitTestPreferenceActivity activity;

    public SplitTestPreferenceClickListener(Experiment experiment, SplitTestPreferenceActivity splitTestPreferenceActivity) {
        this.experiment = experiment;
        this.activity = splitTestPreferenceActivity;
    }

    @Override // android.preference.Preference.OnPreferenceClickListener
    public final boolean onPreferenceClick(Preference preference) {
        SplitTestPreferenceActivity.onExperimentPreferenceClick(this.experiment, this.activity, preference);
        // Returning false reports the click as unhandled, so the preference's default click
        // behavior, such as starting its intent, can still run.
        return false;
    }
}
