/*
 * Dagger factory reached through one shared static instance; each get() call creates a fresh
 * DeviceFingerprintAuthenticator.CryptoObjectFactoryCompat instead of reusing one.
 */
package com.evernote.android.ui.pinlock.biometrics;

import dagger.internal.Factory;

public final class FingerprintAuthenticatorFactory implements Factory {
    private static final FingerprintAuthenticatorFactory instance = new FingerprintAuthenticatorFactory();

    public static FingerprintAuthenticatorFactory getInstance() {
        return instance;
    }

    @Override // dagger.internal.Factory
    public Object get() {
        return new DeviceFingerprintAuthenticator.CryptoObjectFactoryCompat();
    }
}
