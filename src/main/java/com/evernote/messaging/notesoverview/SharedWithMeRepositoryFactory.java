package com.evernote.messaging.notesoverview;

import android.content.Context;

import com.evernote.messaging.MessageUtil;

import javax.inject.Provider;

/**
 * Dagger factory that builds a new AttachmentGroupLoader on each get call. It asks for a Context
 * and a MessageUtil from their providers at that moment, not at construction, so each loader gets
 * whatever the providers return then.
 */
public final class SharedWithMeRepositoryFactory implements dagger.internal.Factory<AttachmentGroupLoader> {
    public SharedWithMeRepositoryFactory(Provider<Context> contextProvider,
                                         Provider<MessageUtil> messageUtilProvider) {
        this.contextProvider = contextProvider;
        this.messageUtilProvider = messageUtilProvider;
    }

    @Override
    public AttachmentGroupLoader get() {
        return new AttachmentGroupLoader(contextProvider.get(), messageUtilProvider.get());
    }

    private final Provider<Context> contextProvider;
    private final Provider<MessageUtil> messageUtilProvider;
}
