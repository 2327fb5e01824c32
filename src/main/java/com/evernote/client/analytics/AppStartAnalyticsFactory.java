/*
 * Dagger factory that builds a new TrackerEventProcessor on each get call, passing it the
 * ProcessType the injected provider returns at that moment.
 */
package com.evernote.client.analytics;

import com.evernote.android.arch.appstart.ProcessType;
import com.evernote.client.tracker.TrackerEventProcessor;

public final class AppStartAnalyticsFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<ProcessType> appStartTracker;

    public AppStartAnalyticsFactory(javax.inject.Provider<ProcessType> appStartTrackerProvider) {
        this.appStartTracker = appStartTrackerProvider;
    }

    @Override
    public TrackerEventProcessor get() {
        return new TrackerEventProcessor(this.appStartTracker.get());
    }
}
