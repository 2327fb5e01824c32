/*
 * Opens the free-trial interstitial from the note list when showFreeTrialBeforeFle() returns true,
 * recording in AppPrefs that it was shown.
 */
package com.evernote.ui;

import com.evernote.AppPrefs;
import com.evernote.client.gtm.tests.FreeTrialPlacementWithBasicExperiment;

class FreeTrialRunnable implements Runnable {

    final NoteListFragment fragment;

    FreeTrialRunnable(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (FreeTrialPlacementWithBasicExperiment.showFreeTrialBeforeFle()) {
            // The shown flag is stored before the interstitial is opened, so it is set even if
            // opening throws.
            AppPrefs.freeTrialInterstitialShown.setValue(Boolean.TRUE);
            NoteListFragment.openFreeTrialInterstitial(fragment);
        }
    }
}
