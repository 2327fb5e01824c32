package com.evernote.ui;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceFragment;

import com.evernote.client.Account2;

/**
 * The base of the settings pages shown in an EvernotePreferenceActivity: it keeps the screen in
 * activity, tells the screen which page it shows, and works on the screen's account.
 */
public abstract class EvernotePreferenceFragment extends PreferenceFragment {

    protected EvernotePreferenceActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity host = getActivity();
        if (host instanceof EvernotePreferenceActivity) {
            activity = (EvernotePreferenceActivity) host;
            activity.setCurrentFragment(this);
        }
    }

    public Account2 getAccount() {
        return activity.getAccount();
    }
}
