package com.evernote.client.analytics;

import com.evernote.android.arch.common.util.TimeSource;

import java.util.Random;

public final class DefaultAnalyticsServiceFactory implements j.c.b {
    private final s.a.a<Random> randomProvider;
    private final s.a.a<TimeSource> clockProvider;

    public DefaultAnalyticsServiceFactory(s.a.a<Random> randomProvider, s.a.a<TimeSource> clockProvider) {
        this.randomProvider = randomProvider;
        this.clockProvider = clockProvider;
    }

    /**
     * Builds a fresh DefaultAnalyticsService on every call, taking a Random and a TimeSource from
     * the providers at that moment.
     */
    @Override
    public DefaultAnalyticsService get() {
        return new DefaultAnalyticsService(this.randomProvider.get(), this.clockProvider.get());
    }
}
