package com.evernote.messaging.notesoverview;

import com.evernote.client.analytics.AnalyticsService;

import io.reactivex.Scheduler;
import javax.inject.Provider;

/**
 * Dagger factory that assembles a SharedWithMeViewModel from four providers: an attachment group
 * loader, an analytics service, a group-order reader and an RxJava scheduler. Each get call asks
 * every provider afresh and returns a new view model.
 */
public final class SharedWithMeViewModelFactory implements dagger.internal.Factory<SharedWithMeViewModel> {

    @Override
    public SharedWithMeViewModel get() {
        // Arguments are passed by position, so their order must match the SharedWithMeViewModel
        // constructor: loader, analytics, order reader, scheduler.
        return new SharedWithMeViewModel(
            repositoryProvider.get(),
            trackerProvider.get(),
            groupOrderProvider.get(),
            serviceProvider.get()
        );
    }

    public SharedWithMeViewModelFactory(
        Provider<AttachmentGroupLoader> repositoryProvider,
        Provider<AnalyticsService> trackerProvider,
        Provider<MessageAttachmentGroupOrderReader> groupOrderProvider,
        Provider<Scheduler> serviceProvider
    ) {
        this.repositoryProvider = repositoryProvider;
        this.trackerProvider = trackerProvider;
        this.groupOrderProvider = groupOrderProvider;
        this.serviceProvider = serviceProvider;
    }

    private final Provider<AttachmentGroupLoader> repositoryProvider;
    private final Provider<AnalyticsService> trackerProvider;
    private final Provider<MessageAttachmentGroupOrderReader> groupOrderProvider;
    private final Provider<Scheduler> serviceProvider;
}
