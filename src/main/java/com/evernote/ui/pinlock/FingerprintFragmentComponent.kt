package com.evernote.ui.pinlock

/**
 * Fills the injected members of the pin screen's fingerprint fragment (its biometric session).
 */
interface FingerprintFragmentComponent {
    fun inject(fragment: PinLockActivity.FingerprintFragment)
}
