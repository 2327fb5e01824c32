package com.evernote.messaging;

import android.os.AsyncTask;

import com.evernote.client.Account2;
import logging2.Logger2;

import java.util.ArrayList;
import java.util.List;

public class FindThreadTask extends AsyncTask<Void, Void, Void> {

    protected static final Logger2 LOG = Logger2.forClass(FindThreadTask.class);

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
    protected long linkedThreadId = -1;
    protected final ArrayList<MessagingRecipient> participants;

    protected FindThreadTask(Account2 account, List<MessagingRecipient> participants) {
        this.account = account;
        this.participants = new ArrayList<MessagingRecipient>(participants);
    }

    @Override
    protected Void doInBackground(Void... params) {
        ThreadLookupResult result = account.getMessageUtil().findThread(participants);
        linkedThreadId = result.linkedThreadId;
        threadId = result.threadId;
        return null;
    }
}
