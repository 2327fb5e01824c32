/*
 * Opens the free trial interstitial from the note list when showFreeTrialBeforeFle returns true.
 * The shown flag is written before the activity starts, so it is already set when the interstitial
 * opens.
 */
package com.evernote.ui;

import android.content.Intent;

import com.evernote.AppPrefs;
import com.evernote.client.gtm.tests.FreeTrialPlacementWithBasicExperiment;
import com.evernote.messages.InterstitialActivity;
import com.evernote.messages.freetrial.FreeTrialInterstitialActivity;

class ShowFreeTrialRunnable implements Runnable {

    final NoteListFragment fragment;

    ShowFreeTrialRunnable(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (FreeTrialPlacementWithBasicExperiment.showFreeTrialBeforeFle()) {
            AppPrefs.freeTrialInterstitialShown.setValue(Boolean.TRUE);
            BetterFragment betterFragment = fragment;
            Intent intent = InterstitialActivity.createIntent(
                    betterFragment.mActivity, FreeTrialInterstitialActivity.class, "ctxt_free_trial_modal", null, null);
            ((EvernoteFragmentActivity) betterFragment.mActivity).startActivity(intent);
        }
    }
}
