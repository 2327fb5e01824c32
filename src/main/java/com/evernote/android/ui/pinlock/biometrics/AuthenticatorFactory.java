/*
 * Dagger factory that shares one static instance of itself and builds a new
 * BiometricPromptAuthenticator.BiometricPromptCryptoObjectFactory on every get() call.
 */
package com.evernote.android.ui.pinlock.biometrics;

import dagger.internal.Factory;

public final class AuthenticatorFactory implements Factory {
    private static final AuthenticatorFactory instance = new AuthenticatorFactory();

    public static AuthenticatorFactory getInstance() {
        return instance;
    }

    @Override // dagger.internal.Factory
    public Object get() {
        return new BiometricPromptAuthenticator.BiometricPromptCryptoObjectFactory();
    }
}
