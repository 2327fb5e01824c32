package com.evernote.messaging;

import android.database.Cursor;

import com.evernote.client.Account2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import logging2.Logger2;

/**
 * The chat messages of an account still waiting to be sent (outbound_messages rows with fail_type 0),
 * newest first. update re-reads them; changed tells whether the last update found a different set.
 */
public final class PendingMessageTracker {
    private static final Logger2 LOG = Logger2.forClass(PendingMessageTracker.class);

    /** Whether the last update saw the pending messages differ from the update before it. */
    public static volatile boolean changed = true;
    /** Whether the last update found any pending message. */
    public static volatile boolean hasMessages;
    /** Pending messages by account id, newest first. */
    public static final Map<Integer, List<MessageUtil.PendingMessage>> pendingMessages = new ConcurrentHashMap<>();

    private static final Map<Integer, List<Long>> lastTimestamps = new ConcurrentHashMap<>();

    private PendingMessageTracker() {}

    public static synchronized void update(Account2 account) {
        if (account == null) {
            return;
        }
        List<MessageUtil.PendingMessage> pendings = new ArrayList<>();
        List<Long> timestamps = new ArrayList<>();
        try (Cursor cursor = account.getDatabase().getReadableDatabase().query("outbound_messages",
                new String[] {"destination_message_thread_id", "outbound_message_thread_id", "sent_at"},
                "fail_type=?", new String[] {"0"}, null, null, "sent_at DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                boolean existing = !cursor.isNull(0);
                long threadId = existing ? cursor.getLong(0) : cursor.getLong(1);
                long timestamp = cursor.getLong(2);
                pendings.add(new MessageUtil.PendingMessage(threadId, timestamp, existing));
                timestamps.add(timestamp);
            }
        } catch (Exception e) {
            LOG.error("update - could not read the pending messages", e);
            return;
        }
        int accountId = account.getAccountId();
        List<Long> previous = lastTimestamps.put(accountId, timestamps);
        changed = previous == null ? !timestamps.isEmpty() : !previous.equals(timestamps);
        hasMessages = !pendings.isEmpty();
        pendingMessages.put(accountId, Collections.unmodifiableList(pendings));
    }
}
