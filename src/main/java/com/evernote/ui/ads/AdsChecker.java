/*
 * Keeps the per-account state that one ad request shares with its callbacks: a preferences key
 * under which the last received ads version is stored, the preferences store that holds it, and
 * the listener that request results are handed back to.
 */
package com.evernote.ui.ads;

import android.content.SharedPreferences;

import com.evernote.AppPreferences;
import com.evernote.util.AccountUtils;

import logging2.Logger2;

class AdsChecker {
    static final Logger2 LOGGER = Logger2.forClass(AdsChecker.class);
    final String versionKey;
    SharedPreferences prefs;
    Listener manager;

    public AdsChecker() {
        // The key is "ads_version" followed by the user ID when an account exists, or by "guest"
        // otherwise, so each account keeps its own stored version.
        this.versionKey = new StringBuilder("ads_version")
                .append(AccountUtils.accountManager().hasAccount() ? AccountUtils.accountManager().getAccount().getInfo().getUserId() : "guest")
                .toString();
        this.prefs = AppPreferences.getPreferencesByName("AdsChecker");
    }

    public void setManager(Listener manager) {
        this.manager = manager;
    }

    interface Listener {
    }
}
