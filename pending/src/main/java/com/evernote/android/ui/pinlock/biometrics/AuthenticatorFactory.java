package com.evernote.android.ui.pinlock.biometrics;

import nr.b_2;

public final class AuthenticatorFactory implements b_2 {
    private static final AuthenticatorFactory instance = new AuthenticatorFactory();

    public static AuthenticatorFactory getInstance() {
        return instance;
    }

    /**
     * Each call returns a new crypto object factory; only this supplier is shared.
     */
    @Override // nr.b_2
    public Object get() {
        return new BiometricPromptAuthenticator.BiometricPromptCryptoObjectFactory();
    }
}
