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
    public boolean visible = true;
    public int rvMessageCount = 0;
    public int renderCount = 0;

    public boolean isThreadChange() {
        return changeType != null;
    }
}
