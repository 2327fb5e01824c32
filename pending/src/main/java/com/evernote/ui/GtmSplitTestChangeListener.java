/*
 * Forwards each change of a GTM-style split test preference to the activity's static group-change
 * handler, passing along the stored test and activity with the preference and its new value.
 */
package com.evernote.ui;

import android.preference.Preference;

import com.evernote.client.gtm.tests.BaseTest;

public final class GtmSplitTestChangeListener implements Preference.OnPreferenceChangeListener {

    public final BaseTest splitTest;

    public final SplitTestPreferenceActivity activity;

    public GtmSplitTestChangeListener(BaseTest experiment, SplitTestPreferenceActivity preferenceActivity) {
        splitTest = experiment;
        activity = preferenceActivity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        SplitTestPreferenceActivity.onBaseTestGroupChanged(splitTest, activity, preference, newValue);
        // Returning false tells the framework not to store newValue, so the preference keeps its
        // old value unless the handler changes it.
        return false;
    }
}
