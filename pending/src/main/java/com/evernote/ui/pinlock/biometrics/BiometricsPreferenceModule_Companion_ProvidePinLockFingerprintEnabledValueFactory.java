package com.evernote.ui.pinlock.biometrics;

import com.evernote.android.ui.pinlock.biometrics.BiometricPreference;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

/**
 * Factory that asks the companion module for a BiometricPreference on every get(). It keeps no
 * cached result, so repeated calls reach the module each time.
 */
public final class BiometricsPreferenceModule_Companion_ProvidePinLockFingerprintEnabledValueFactory implements Factory<BiometricPreference> {
    private final BiometricsPreferenceModule.Companion module;

    public BiometricsPreferenceModule_Companion_ProvidePinLockFingerprintEnabledValueFactory(BiometricsPreferenceModule.Companion companion) {
        this.module = companion;
    }

    /**
     * Returns a new factory on every call. The module-level factory shares one instance instead.
     */
    public static BiometricsPreferenceModule_Companion_ProvidePinLockFingerprintEnabledValueFactory create(BiometricsPreferenceModule.Companion companion) {
        return new BiometricsPreferenceModule_Companion_ProvidePinLockFingerprintEnabledValueFactory(companion);
    }

    public static BiometricPreference provideInstance(BiometricsPreferenceModule.Companion companion) {
        return proxyProvidePinLockFingerprintEnabledValue(companion);
    }

    /**
     * The companion's provider result is passed through the non-null check before it is returned.
     */
    public static BiometricPreference proxyProvidePinLockFingerprintEnabledValue(BiometricsPreferenceModule.Companion companion) {
        BiometricPreference providePinLockFingerprintEnabledValue = companion.providePinLockFingerprintEnabledValue();
        Preconditions.checkNotNull(providePinLockFingerprintEnabledValue, "Cannot return null from a non-@Nullable @Provides method");
        return providePinLockFingerprintEnabledValue;
    }

    @Override
    public BiometricPreference get() {
        return provideInstance(this.module);
    }
}
