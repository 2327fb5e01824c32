/*
 * Supplies one shared BiometricsPreference to Dagger. Its answer is read from the pin-lock
 * fingerprint pref on every call.
 */
package com.evernote.ui.pinlock.biometrics

import com.evernote.AppPrefs
import com.evernote.android.ui.pinlock.biometrics.BiometricsPreference
import dagger.Module
import dagger.Provides
import dagger.Reusable

@Module
abstract class BiometricsPreferenceModule {

    companion object {

        @Provides
        @JvmStatic
        @Reusable
        fun providePinLockFingerprintEnabledValue(): BiometricsPreference {
            return object : BiometricsPreference {
                /**
                 * The pref is read on each call, not cached, so a changed setting shows up at
                 * once.
                 */
                override fun isPreferenceEnabled(): Boolean =
                    AppPrefs.PIN_LOCK_FINGERPRINT_ENABLED.value
            }
        }
    }
}
