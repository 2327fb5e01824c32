package com.evernote.ui.pinlock

/**
 * Fills the injected members of the pin screen (its biometric authenticator).
 */
interface PinLockComponent {
    fun inject(activity: PinLockActivity)
}
