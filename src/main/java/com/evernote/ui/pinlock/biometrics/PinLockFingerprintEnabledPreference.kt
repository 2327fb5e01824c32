/*
 * Tells the biometrics code whether fingerprint unlock is on for the PIN lock, using a stored app
 * preference.
 */
package com.evernote.ui.pinlock.biometrics

import com.evernote.AppPrefs
import com.evernote.android.ui.pinlock.biometrics.BiometricsPreference

class PinLockFingerprintEnabledPreference internal constructor() : BiometricsPreference {
    /**
     * The preference is read again on every call, not cached here.
     */
    override fun isPreferenceEnabled(): Boolean = AppPrefs.PIN_LOCK_FINGERPRINT_ENABLED.value
}
