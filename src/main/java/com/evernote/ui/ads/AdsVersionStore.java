/*
 * Holds the preferences file and the per-account key for the latest ads version, plus the listener
 * that AdsResponseObserver notifies.
 */
package com.evernote.ui.ads;

import android.content.SharedPreferences;

import com.evernote.AppPreferences;
import logging2.Logger2;
import com.evernote.util.AccountUtils;

class AdsVersionStore {
    static final Logger2 LOGGER = Logger2.forClass(AdsVersionStore.class);

    /**
     * Ends with the user id when logged in and with guest otherwise, so each account keeps its own
     * version.
     */
    final String versionKey = "ads_version"+ (AccountUtils.accountManager().isLoggedIn() ? AccountUtils.accountManager().getAccount().getInfo().getUserId():"guest");

    SharedPreferences prefs;

    public AdsVersionStore() {
        this.prefs = AppPreferences.getPreferencesByName("AdsChecker");
    }

    Listener listener;

    public void setListener(Listener listener){
        this.listener = listener;
    }

    interface Listener {
    }
}
