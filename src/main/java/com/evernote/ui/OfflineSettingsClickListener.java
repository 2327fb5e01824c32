/*
 * Preference click handler that shows the upsell for the tier given at construction, tagged with
 * an offline-settings source and the OFFLINE feature string, and reports the click as handled.
 */
package com.evernote.ui;

import android.preference.Preference;

import app.image.ServiceLevel;

class OfflineSettingsClickListener implements Preference.OnPreferenceClickListener {

    final NotebooksPreferenceFragment fragment;
    final ServiceLevel tier;

    OfflineSettingsClickListener(NotebooksPreferenceFragment fragment, ServiceLevel tier) {
        this.fragment = fragment;
        this.tier = tier;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.upsellHelper.showUpsell(tier, "perm_offline_button_settings", "OFFLINE");
        return true;
    }
}
