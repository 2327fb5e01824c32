/*
 * Builds FeatureAvailabilityImpl instances for dependency injection from four providers. Each
 * get() constructs a new instance from three of them and then assigns the fourth to the public
 * biometricManager field.
 */
package com.evernote.util;

import android.content.Context;

import com.evernote.android.firebase.PlayServicesChecker;
import com.evernote.android.ui.pinlock.biometrics.BiometricAuthenticator;

import dagger.internal.Factory;
import javax.inject.Provider;
import com.evernote.android.arch.common.MainThreadGuard;

public final class FeatureAvailabilityImpl_Factory implements Factory<FeatureAvailabilityImpl> {
    private final Provider<Context> contextProvider;

    private final Provider<MainThreadGuard> appConfigProvider;

    private final Provider<PlayServicesChecker> firebaseConfigProvider;

    private final Provider<BiometricAuthenticator> biometricsProvider;

    public FeatureAvailabilityImpl_Factory(Provider<Context> contextProvider, Provider<MainThreadGuard> appConfigProvider, Provider<PlayServicesChecker> firebaseConfigProvider, Provider<BiometricAuthenticator> biometricsProvider) {
        this.contextProvider = contextProvider;
        this.appConfigProvider = appConfigProvider;
        this.firebaseConfigProvider = firebaseConfigProvider;
        this.biometricsProvider = biometricsProvider;
    }

    @Override
    public FeatureAvailabilityImpl get() {
        FeatureAvailabilityImpl instance = new FeatureAvailabilityImpl(contextProvider.get(), appConfigProvider.get(), firebaseConfigProvider.get());
        // The biometrics field is filled after construction, so canUseFeature(FINGERPRINT) works
        // on instances made here or set up the same way.
        instance.biometricManager = biometricsProvider.get();return instance;
    }
}
