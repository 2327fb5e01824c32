package com.evernote.ui;

import android.os.Bundle;

/**
 * The settings page the "free privileges" header opens: a page with no settings of its own, so
 * that the header's title shows over an empty list.
 */
public class BlankPreferenceFragment extends EvernotePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(getActivity()));
    }
}
