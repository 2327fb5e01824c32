/*
 * Dagger factory whose get() builds a new BiometricSession around a fresh authenticator from its
 * provider on every call.
 */
package com.evernote.android.ui.pinlock.biometrics

import app.biometric.BiometricSession

class BiometricAuthenticatorFactory2(private val authenticatorProvider: javax.inject.Provider<BiometricAuthenticator>) :
    dagger.internal.Factory<Any> {

    override fun get(): Any {
        return BiometricSession(authenticatorProvider.get())
    }
}
