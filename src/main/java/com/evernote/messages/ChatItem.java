package com.evernote.messages;

import android.util.SparseArray;

import logging2.Logger2;

/**
 * One account's chat push connection, which EvernoteWebSocketService hosts while Play Services is
 * missing. No push server is configured for it in this app, so connecting only records that the
 * account asked for one; chat messages still arrive through message sync.
 */
public class ChatItem {

    protected static final Logger2 LOG = Logger2.forTag("ChatItem");

    private static final SparseArray<ChatItem> items = new SparseArray<>();

    private final int userId;

    private EvernoteWebSocketService service;

    private boolean started;

    private boolean connected;

    private ChatItem(int userId) {
        this.userId = userId;
    }

    /**
     * The connection of the account, made on first use.
     */
    public static synchronized ChatItem forAccount(int userId) {
        ChatItem item = items.get(userId);
        if (item == null) {
            item = new ChatItem(userId);
            items.put(userId, item);
        }
        return item;
    }

    /**
     * The service the connection runs in; null when the service goes away, which drops the
     * connection.
     */
    public synchronized void setService(EvernoteWebSocketService service) {
        this.service = service;
        if (service == null) {
            connected = false;
        } else if (started) {
            connect();
        }
    }

    /**
     * Asks for the connection; it is made as soon as the service runs.
     */
    public synchronized void start() {
        started = true;
        if (service != null) {
            connect();
        }
    }

    public synchronized void connect() {
        if (connected) {
            return;
        }
        connected = true;
        LOG.info("connect - no chat push server for user " + userId + "; messages come through message sync", null);
    }
}
