/*
 * Reports whether the user has turned biometric unlock on; isEnabled reads it.
 */
package com.evernote.android.ui.pinlock.biometrics

interface BiometricsPreference {
    fun isPreferenceEnabled(): Boolean
}
