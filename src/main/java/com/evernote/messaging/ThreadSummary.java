package com.evernote.messaging;

import messaging.MessageThreadChangeType;

public class ThreadSummary {

    public long threadId;
    public String threadName;
    public long maxMessageId;
    public boolean unread;
    public long lastReadMessageId;
    public long maxDeletedMessageId;

    public long sentAt;
    public String messageBody;
    public boolean fromSelf;
    public String changeValue;
    public int participantCount;
    public MessageThreadChangeType changeType;

    public boolean dirty = false;
    /**
     * selected and not visible: the summary of an outbound thread (outbound_message_threads), one the service has
     * not created yet; threadId then holds the outbound thread's id.
     */
    public boolean selected = false;
    public boolean visible = true;
    public int rvMessageCount = 0;
    public int renderCount = 0;

    public boolean isThreadChange() {
        return changeType != null;
    }
}
