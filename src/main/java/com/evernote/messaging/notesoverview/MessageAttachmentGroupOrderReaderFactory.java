/*
 * Dagger factory that hands out a new MessageAttachmentGroupOrderReader on each get call, through
 * a single shared factory instance returned by getInstance.
 */
package com.evernote.messaging.notesoverview;

public final class MessageAttachmentGroupOrderReaderFactory
    implements dagger.internal.Factory<MessageAttachmentGroupOrderReader> {

    public static MessageAttachmentGroupOrderReaderFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public MessageAttachmentGroupOrderReader get() {
        return new MessageAttachmentGroupOrderReader();
    }

    private static final MessageAttachmentGroupOrderReaderFactory INSTANCE =
        new MessageAttachmentGroupOrderReaderFactory();
}
