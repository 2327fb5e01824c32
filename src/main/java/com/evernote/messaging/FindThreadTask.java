/*
 * Looks up, off the main thread, an existing message thread for a fixed set of recipients. The
 * constructor copies the list, so later changes by the caller do not affect the lookup.
 * doInBackground stores the thread id and the linked outbound thread id in fields that stay -1
 * until it has run. There is no onPostExecute here; the constructor is protected, so instances
 * come from subclasses or this package.
 */
package com.evernote.messaging;

import android.os.AsyncTask;

import com.evernote.client.Account2;
import logging2.Logger2;

import java.util.ArrayList;
import java.util.List;

public class FindThreadTask extends AsyncTask<Void, Void, Void> {

    protected static final Logger2 LOG = Logger2.forClass(FindThreadTask.class);

    /**
     * Holds the lookup's thread id, linked thread id and participants.
     */
    public static class ThreadLookupResult {
        public long threadId;
        public long linkedThreadId;
        public List<MessagingRecipient> participants;

        public ThreadLookupResult(long pThreadId, long pLinkedThreadId, List<MessagingRecipient> pParticipants) {
            threadId = pThreadId;
            linkedThreadId = pLinkedThreadId;
            participants = pParticipants;
        }
    }

    protected final Account2 account;
    protected long threadId = -1;
    /** The outbound thread queued for these recipients, or -1. */
    protected long outboundThreadId = -1;
    protected final ArrayList<MessagingRecipient> recipients;

    protected FindThreadTask(Account2 account, List<MessagingRecipient> participants) {
        this.account = account;
        this.recipients = new ArrayList<MessagingRecipient>(participants);
    }

    @Override
    protected Void doInBackground(Void... params) {
        ThreadLookupResult result = account.getMessageUtil().findThread(recipients);
        outboundThreadId = result.linkedThreadId;
        threadId = result.threadId;
        return null;
    }
}
