package com.evernote.client.analytics;

import com.evernote.android.arch.appstart.ProcessType;

public final class AppStartAnalyticsFactory implements j.c.b {
    private final s.a.a<ProcessType> appStartTracker;

    public AppStartAnalyticsFactory(s.a.a<ProcessType> appStartTrackerProvider) {
        this.appStartTracker = appStartTrackerProvider;
    }

    /**
     * Builds a new AppStartAnalytics on every call with the provider's current ProcessType.
     */
    @Override
    public AppStartAnalytics get() {
        return new AppStartAnalytics(this.appStartTracker.get());
    }
}
