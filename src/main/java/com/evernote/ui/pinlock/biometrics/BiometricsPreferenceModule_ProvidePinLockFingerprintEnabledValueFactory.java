/*
 * Dagger factory that produces a BiometricsPreference from the module's static provider method, so
 * it needs no module instance and holds no state.
 */
package com.evernote.ui.pinlock.biometrics;

import com.evernote.android.ui.pinlock.biometrics.BiometricsPreference;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

public final class BiometricsPreferenceModule_ProvidePinLockFingerprintEnabledValueFactory implements Factory<BiometricsPreference> {
    /**
     * One shared instance is enough because the factory has no fields; create() always returns it.
     */
    private static final BiometricsPreferenceModule_ProvidePinLockFingerprintEnabledValueFactory INSTANCE = new BiometricsPreferenceModule_ProvidePinLockFingerprintEnabledValueFactory();

    public static BiometricsPreferenceModule_ProvidePinLockFingerprintEnabledValueFactory create() {
        return INSTANCE;
    }

    public static BiometricsPreference provideInstance() {
        return proxyProvidePinLockFingerprintEnabledValue();
    }

    public static BiometricsPreference proxyProvidePinLockFingerprintEnabledValue() {
        BiometricsPreference providePinLockFingerprintEnabledValue = BiometricsPreferenceModule.providePinLockFingerprintEnabledValue();
        // Throws NullPointerException with this message if the static provider returns null.
        Preconditions.checkNotNull(providePinLockFingerprintEnabledValue, "Cannot return null from a non-@Nullable @Provides method");
        return providePinLockFingerprintEnabledValue;
    }

    @Override
    public BiometricsPreference get() {
        // Each call reaches the module again; nothing is cached here.
        return provideInstance();
    }
}
