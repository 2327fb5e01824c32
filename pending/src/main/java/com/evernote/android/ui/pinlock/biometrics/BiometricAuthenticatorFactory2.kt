package com.evernote.android.ui.pinlock.biometrics

import app.biometric.BiometricSession

/**
 * Each call builds a new BiometricSession around whatever the provider returns.
 */
class BiometricAuthenticatorFactory2(private val authenticatorProvider: ss.a_2<BiometricAuthenticator>) :
    nr.b_2<Any> {

    override fun get(): Any {
        return BiometricSession(authenticatorProvider.get())
    }
}
