/*
 * Dagger factory that builds a new DefaultAnalyticsService on each get call. Its Random and
 * TimeSource come from the injected providers, so every instance gets whatever those providers
 * return at that time.
 */
package com.evernote.client.analytics;

import com.evernote.android.arch.common.util.TimeSource;

import java.util.Random;

public final class DefaultAnalyticsServiceFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<Random> randomProvider;
    private final javax.inject.Provider<TimeSource> clockProvider;

    public DefaultAnalyticsServiceFactory(javax.inject.Provider<Random> randomProvider, javax.inject.Provider<TimeSource> clockProvider) {
        this.randomProvider = randomProvider;
        this.clockProvider = clockProvider;
    }

    @Override
    public DefaultAnalyticsService get() {
        return new DefaultAnalyticsService(this.randomProvider.get(), this.clockProvider.get());
    }
}
