package com.evernote.ui;

import android.content.Intent;
import android.preference.Preference;
import android.provider.Settings;

import com.evernote.AppPrefs;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.AccountUtils;

/**
 * The fingerprint switch of the security page. Turning it on while the device has no fingerprint
 * set up opens the system security settings under request 3 and leaves the switch off; the
 * fragment turns it on when the user comes back with a fingerprint (syncFingerprintState).
 */
class FingerprintChangeListener implements Preference.OnPreferenceChangeListener {

    final SecurityPreferenceFragment fragment;

    FingerprintChangeListener(SecurityPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean enable = Boolean.TRUE.equals(newValue);
        if (enable && !AccountUtils.fingerprint().isSetup()) {
            fragment.startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS), 3);
            return false;
        }
        AppPrefs.PIN_LOCK_FINGERPRINT_ENABLED.setValue(Boolean.valueOf(enable));
        Tracker.trackEvent("fingerprint", enable ? "enabled" : "disabled", "manually");
        return true;
    }
}
