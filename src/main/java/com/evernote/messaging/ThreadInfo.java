package com.evernote.messaging;

import java.util.ArrayList;
import java.util.List;

/**
 * What the info screen of a chat thread shows: its participants, split into the user's business colleagues and
 * everyone else, and the notes and notebooks shared in it. {@link #outbound} marks a thread not yet created on the
 * server, whose {@link #threadId} is its outbound thread id.
 */
public class ThreadInfo {
    public final long threadId;
    public final boolean outbound;
    public final List<MessagingRecipient> businessUsers = new ArrayList<>();
    public final List<MessagingRecipient> externalPeople = new ArrayList<>();
    public final List<SectionAdapter.SectionItem> notebooks = new ArrayList<>();
    public final List<SectionAdapter.SectionItem> notes = new ArrayList<>();

    public ThreadInfo(long threadId, boolean outbound) {
        this.threadId = threadId;
        this.outbound = outbound;
    }
}
