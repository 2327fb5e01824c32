/*
 * Dagger factory that creates a new SharedWithMeFilterViewModel on each get call, handing it the
 * MessageUtil that its provider returns at that time.
 */
package com.evernote.messaging.notesoverview.filter;

import com.evernote.messaging.MessageUtil;

import javax.inject.Provider;

public final class SharedWithMeFilterViewModelFactory
    implements dagger.internal.Factory<SharedWithMeFilterViewModel> {

    public SharedWithMeFilterViewModelFactory(
        Provider<MessageUtil> messageUtilProvider
    ) {
        this.messageUtilProvider = messageUtilProvider;
    }

    @Override
    public SharedWithMeFilterViewModel get() {
        return new SharedWithMeFilterViewModel(
            messageUtilProvider.get()
        );
    }

    private final Provider<MessageUtil> messageUtilProvider;
}
