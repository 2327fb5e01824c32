package com.evernote.ui;

import android.content.Intent;
import android.preference.Preference;

import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.pinlock.PinLockActivity;
import com.evernote.ui.pinlock.PinLockHelper;

/**
 * Clicks of the security page's PIN entries. Setting or changing the PIN opens PinLockActivity in
 * set-up mode (2) under request 2, whose result the fragment reads; turning the PIN off forgets it
 * and closes the page, as a PIN deactivated during the check does.
 */
class FingerprintClickListener implements Preference.OnPreferenceClickListener {

    final SecurityPreferenceFragment fragment;

    FingerprintClickListener(SecurityPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if ("DISABLE_PIN".equals(key)) {
            Tracker.trackEvent("settings", "account", "disable_pin", 0L);
            PinLockHelper.disable(Evernote.getAppContext());
            fragment.closeSettings();
            return true;
        }
        if ("SET_PIN".equals(key) || "PIN_LOCK_PREFERENCE".equals(key)) {
            Tracker.trackEvent("settings", "account", "setup_pin", 0L);
            Intent intent = new Intent(Evernote.getAppContext(), PinLockActivity.class);
            intent.putExtra("MODE", 2);
            fragment.startActivityForResult(intent, 2);
            return true;
        }
        return false;
    }
}
