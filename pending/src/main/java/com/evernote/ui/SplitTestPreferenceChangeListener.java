/*
 * Forwards a preference change to SplitTestPreferenceActivity's static handler, together with the
 * split test and activity captured at construction.
 */
package com.evernote.ui;

import android.preference.Preference;

import com.evernote.client.gtm.tests.BaseTest;

public final class SplitTestPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    public final BaseTest splitTest;
    public final SplitTestPreferenceActivity activity;

    public SplitTestPreferenceChangeListener(BaseTest baseTest, SplitTestPreferenceActivity splitTestPreferenceActivity) {
        this.splitTest = baseTest;
        this.activity = splitTestPreferenceActivity;
    }

    @Override // android.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        SplitTestPreferenceActivity.onSplitTestPreferenceChange(this.splitTest, this.activity, preference, obj);
        // Returning false tells Android not to store the new value, so any saving is left to the
        // handler.
        return false;
    }
}
