package com.evernote.ui.pinlock.biometrics;

import com.evernote.android.ui.pinlock.biometrics.BiometricPreference;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

/**
 * Holds no state because the provider is a static module method, so a single shared instance is
 * enough.
 */
public final class BiometricsPreferenceModule_ProvidePinLockFingerprintEnabledValueFactory implements Factory<BiometricPreference> {
    private static final BiometricsPreferenceModule_ProvidePinLockFingerprintEnabledValueFactory INSTANCE = new BiometricsPreferenceModule_ProvidePinLockFingerprintEnabledValueFactory();

    /**
     * Always returns the same INSTANCE.
     */
    public static BiometricsPreferenceModule_ProvidePinLockFingerprintEnabledValueFactory create() {
        return INSTANCE;
    }

    public static BiometricPreference provideInstance() {
        return proxyProvidePinLockFingerprintEnabledValue();
    }

    /**
     * Needs no module object because it calls the static provider directly.
     */
    public static BiometricPreference proxyProvidePinLockFingerprintEnabledValue() {
        BiometricPreference providePinLockFingerprintEnabledValue = BiometricsPreferenceModule.providePinLockFingerprintEnabledValue();
        Preconditions.checkNotNull(providePinLockFingerprintEnabledValue, "Cannot return null from a non-@Nullable @Provides method");
        return providePinLockFingerprintEnabledValue;
    }

    @Override
    public BiometricPreference get() {
        return provideInstance();
    }
}
