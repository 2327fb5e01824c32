package com.evernote.messaging;

import android.content.Context;

import com.evernote.client.Account2;
import com.evernote.client.MessageSyncService;

import messagestore.Message2;
import messagestore.MessageThreadRequest;

/**
 * Sends chat messages for one account: a message is queued as outbound and goes out with the
 * message sync (MessageSyncService), which also runs the named sync actions.
 */
public class MessageService {

    private final Account2 account;

    public MessageService(Context context, Account2 account) {
        this.account = account;
    }

    /** Queues the message to the request's thread or recipients; returns its outbound id (-1 on failure). */
    public long send(Message2 message, MessageThreadRequest request) {
        return MessageSyncService.queueMessageToRecipients(account, message, request);
    }

    /** Queues the message to an existing thread; returns its outbound id (-1 on failure). */
    public long sendToLinkedThread(Message2 message, long threadId) {
        return MessageSyncService.queueMessageToThread(account, message, threadId);
    }

    public void startSyncAction(String action) {
        MessageSyncService.startAction(account, action, null);
    }
}
