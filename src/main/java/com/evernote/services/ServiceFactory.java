/*
 * Dagger factory that passes a Context and a GoogleApiAvailability from its two providers into a
 * PlayServicesChecker.
 */
package com.evernote.services;

import android.content.Context;

import com.evernote.android.firebase.PlayServicesChecker;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Each get() returns a new PlayServicesChecker built from the current context and GoogleApiAvailability values.
 */
public final class ServiceFactory implements dagger.internal.Factory
{
    private final javax.inject.Provider<Context> contextProvider;

    private final javax.inject.Provider<GoogleApiAvailability> apiAvailabilityProvider;

    public ServiceFactory(
            javax.inject.Provider<Context> contextProvider, javax.inject.Provider<GoogleApiAvailability> apiAvailabilityProvider)
    {
        this.contextProvider = contextProvider;
        this.apiAvailabilityProvider = apiAvailabilityProvider;
    }

    @Override
    public Object get()
    {
        // The Context is fetched before the GoogleApiAvailability, because Java evaluates
        // arguments left to right.
        return new PlayServicesChecker(contextProvider.get(), apiAvailabilityProvider.get());
    }
}
