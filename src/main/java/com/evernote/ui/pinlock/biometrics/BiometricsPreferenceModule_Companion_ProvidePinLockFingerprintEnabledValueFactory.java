/*
 * Dagger factory that produces a BiometricsPreference by calling the instance provider method on a
 * companion module passed in at construction.
 */
package com.evernote.ui.pinlock.biometrics;

import com.evernote.android.ui.pinlock.biometrics.BiometricsPreference;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

/**
 * Factory that asks the companion module for a BiometricsPreference on every get(). It keeps no
 * cached result, so repeated calls reach the module each time.
 */
public final class BiometricsPreferenceModule_Companion_ProvidePinLockFingerprintEnabledValueFactory implements Factory<BiometricsPreference> {
    /**
     * Companion whose provider method every get() delegates to.
     */
    private final BiometricsPreferenceModule.Companion module;

    public BiometricsPreferenceModule_Companion_ProvidePinLockFingerprintEnabledValueFactory(BiometricsPreferenceModule.Companion companion) {
        this.module = companion;
    }

    /**
     * Builds a new factory on each call, each one wrapping the given companion.
     */
    public static BiometricsPreferenceModule_Companion_ProvidePinLockFingerprintEnabledValueFactory create(BiometricsPreferenceModule.Companion companion) {
        return new BiometricsPreferenceModule_Companion_ProvidePinLockFingerprintEnabledValueFactory(companion);
    }

    /**
     * Static entry point used by get(); it adds nothing beyond the null-checked proxy call.
     */
    public static BiometricsPreference provideInstance(BiometricsPreferenceModule.Companion companion) {
        return proxyProvidePinLockFingerprintEnabledValue(companion);
    }

    public static BiometricsPreference proxyProvidePinLockFingerprintEnabledValue(BiometricsPreferenceModule.Companion companion) {
        BiometricsPreference providePinLockFingerprintEnabledValue = companion.providePinLockFingerprintEnabledValue();
        // A null result from the module throws NullPointerException with this message instead of
        // reaching the injection site.
        Preconditions.checkNotNull(providePinLockFingerprintEnabledValue, "Cannot return null from a non-@Nullable @Provides method");
        return providePinLockFingerprintEnabledValue;
    }

    @Override
    public BiometricsPreference get() {
        return provideInstance(this.module);
    }
}
