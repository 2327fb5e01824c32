/*
 * Forwards each change of an Experiment preference to the activity's static group-change handler,
 * passing along the stored experiment and activity with the preference and its new value.
 */
package com.evernote.ui;

import android.preference.Preference;

import com.evernote.android.experiment.Experiment;

public final class SplitTestChangeListener implements Preference.OnPreferenceChangeListener {

    public final Experiment splitTest;

    public final SplitTestPreferenceActivity activity;

    public SplitTestChangeListener(Experiment experiment, SplitTestPreferenceActivity preferenceActivity) {
        splitTest = experiment;
        activity = preferenceActivity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        SplitTestPreferenceActivity.onExperimentGroupChanged(splitTest, activity, preference, newValue);
        // Returning false tells the framework not to store newValue, so the preference keeps its
        // old value unless the handler changes it.
        return false;
    }
}
