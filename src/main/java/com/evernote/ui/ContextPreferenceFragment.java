package com.evernote.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.evernote.cardscan.CardscanManager;
import com.evernote.cardscan.CardscanManagerHelper;
import com.obnevio.R;

import logging2.Logger2;

/**
 * Context settings: what Context is, and the LinkedIn sign-in that lets Context show the people
 * behind a note. Signing in asks first (showLinkedInAuthenticationDialog); signing out is at once.
 */
public class ContextPreferenceFragment extends EvernotePreferenceFragment {
    protected static final Logger2 LOGGER = Logger2.forClass(ContextPreferenceFragment.class);
    protected static final Logger2 LOG = LOGGER;

    private Preference linkedInPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());

        Preference description = new Preference(getActivity());
        description.setTitle(R.string.context);
        description.setSummary(R.string.context_description);
        description.setSelectable(false);
        screen.addPreference(description);

        linkedInPreference = new Preference(getActivity());
        linkedInPreference.setOnPreferenceClickListener(preference -> {
            CardscanManager manager = CardscanManagerHelper.createManager(activity, getAccount());
            if (manager.isLinkedInAuthorized()) {
                manager.logoutLinkedIn();
                updateLinkedInTitle();
            } else {
                showLinkedInAuthenticationDialog();
            }
            return true;
        });
        screen.addPreference(linkedInPreference);
        updateLinkedInTitle();

        setPreferenceScreen(screen);
    }

    protected void showLinkedInAuthenticationDialog() {
        LOGGER.debug("showLinkedInAuthenticationDialog - called", null);
        new AlertDialog.Builder(activity)
                .setMessage(R.string.linked_in_pref_message)
                .setPositiveButton(R.string.linked_in_pref_title_sign_in, new LinkedInAuthDialogClickListener(this))
                .setNegativeButton(android.R.string.cancel, new LinkedInCancelListener(this))
                .show();
    }

    private void updateLinkedInTitle() {
        boolean signedIn = CardscanManagerHelper.createManager(activity, getAccount()).isLinkedInSignedIn();
        linkedInPreference.setTitle(signedIn ? R.string.linked_in_pref_title_sign_out : R.string.linked_in_pref_title_sign_in);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9: back from LinkedInAuthActivity.
        if (requestCode == 9) {
            updateLinkedInTitle();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
