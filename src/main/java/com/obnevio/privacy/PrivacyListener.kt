package com.obnevio.privacy

/**
 * The answer to PrivacyDialog: onAccepted after the user agreed (consent is stored by then),
 * onDeclined after a refusal that does not end the app.
 */
interface PrivacyListener {
    fun onAccepted()

    fun onDeclined()
}
