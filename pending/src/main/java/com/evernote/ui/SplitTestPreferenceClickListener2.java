/*
 * Handles a click on a split-test preference by passing the test, activity and preference to the
 * activity's static onBaseTestOverrideCleared handler.
 */
package com.evernote.ui;

import android.preference.Preference;

import com.evernote.client.gtm.tests.BaseTest;

public final class SplitTestPreferenceClickListener2 implements Preference.OnPreferenceClickListener
{
    public final BaseTest test;
    public final SplitTestPreferenceActivity activity;

    public SplitTestPreferenceClickListener2(BaseTest test, SplitTestPreferenceActivity activity)
    {
        this.test = test;
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        SplitTestPreferenceActivity.onBaseTestOverrideCleared(test, activity, preference);
        // Returning false reports the click as not handled, so Android's default preference
        // handling still runs.
        return false;
    }
}
