package com.evernote.android.ui.pinlock.biometrics;

import nr.b_2;

public final class FingerprintAuthenticatorFactory implements b_2 {
    private static final FingerprintAuthenticatorFactory instance = new FingerprintAuthenticatorFactory();

    public static FingerprintAuthenticatorFactory getInstance() {
        return instance;
    }

    /**
     * Each call builds a new CryptoObjectFactoryCompat; the shared singleton holds no state.
     */
    @Override // nr.b_2
    public Object get() {
        return new DeviceFingerprintAuthenticator.CryptoObjectFactoryCompat();
    }
}
