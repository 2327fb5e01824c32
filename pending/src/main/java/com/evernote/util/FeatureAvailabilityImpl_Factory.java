package com.evernote.util;

import android.content.Context;

import com.evernote.android.firebase.PlayServicesChecker;
import com.evernote.android.ui.pinlock.biometrics.BiometricAuthenticator;

import bindings.BindingFactory;
import providers.ValueProvider;
import com.evernote.android.arch.common.MainThreadGuard;

/**
 * Builds FeatureAvailabilityImpl from its providers. Every get() creates a new instance, so cached
 * states are not shared between instances, except for the static micState.
 */
public final class FeatureAvailabilityImpl_Factory implements BindingFactory {
    private final ValueProvider<Context> contextProvider;

    private final ValueProvider<MainThreadGuard> appConfigProvider;

    private final ValueProvider<PlayServicesChecker> firebaseConfigProvider;

    private final ValueProvider<BiometricAuthenticator> biometricsProvider;

    public FeatureAvailabilityImpl_Factory(ValueProvider<Context> contextProvider, ValueProvider<MainThreadGuard> appConfigProvider, ValueProvider<PlayServicesChecker> firebaseConfigProvider, ValueProvider<BiometricAuthenticator> biometricsProvider) {
        this.contextProvider = contextProvider;
        this.appConfigProvider = appConfigProvider;
        this.firebaseConfigProvider = firebaseConfigProvider;
        this.biometricsProvider = biometricsProvider;
    }

    @Override
    public FeatureAvailabilityImpl get() {
        FeatureAvailabilityImpl instance = new FeatureAvailabilityImpl(contextProvider.get(), appConfigProvider.get(), firebaseConfigProvider.get());
        // biometricManager is a field rather than a constructor argument, so it is filled in here.
        // FINGERPRINT checks depend on this assignment.
        instance.biometricManager = biometricsProvider.get();return instance;
    }
}
