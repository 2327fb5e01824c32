package com.evernote.messaging;

import messagestore.Message2;
import messagestore.MessageThreadChange;

/**
 * One row of a message thread: either a message (sent, received or still queued) or a change to
 * the thread (renamed, participants added or left). Exactly one of getMessage and getChange is
 * non-null.
 */
public class MessageItem {
    private final Message2 message;
    private final MessageThreadChange change;

    public MessageItem(Message2 message) {
        this.message = message;
        this.change = null;
    }

    public MessageItem(MessageThreadChange change) {
        this.message = null;
        this.change = change;
    }

    public Message2 getMessage() {
        return message;
    }

    public MessageThreadChange getChange() {
        return change;
    }

    /** The message's id; -1 for a change, which no read mark counts. */
    public long getMessageId() {
        return message != null ? message.getId() : -1L;
    }

    /** When the message was sent, or the change made, in ms. */
    public long getTimestamp() {
        return message != null ? message.getSentAt() : change.getChangedAt();
    }

    /** Who sent the message, or made the change. */
    public int getSenderId() {
        return message != null ? message.getSenderId() : change.getChangedByUserId();
    }
}
