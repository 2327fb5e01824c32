package com.evernote.messaging;

import android.database.Cursor;

import com.evernote.client.Account2;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import logging2.Logger2;

/**
 * The chat messages of an account whose sending failed (outbound_messages rows with a fail_type other
 * than 0). update re-reads them; changed tells whether the last update found a different set.
 */
public final class FailedMessageTracker {
    private static final Logger2 LOG = Logger2.forClass(FailedMessageTracker.class);

    /** Whether the last update saw the failed messages differ from the update before it. */
    public static volatile boolean changed = true;
    /** Whether the last update found any failed message. */
    public static volatile boolean hasMessages;

    private static final Map<Integer, Set<Long>> failedIds = new ConcurrentHashMap<>();

    private FailedMessageTracker() {}

    public static synchronized void update(Account2 account) {
        if (account == null) {
            return;
        }
        Set<Long> ids = new HashSet<>();
        try (Cursor cursor = account.getDatabase().getReadableDatabase().query("outbound_messages",
                new String[] {"id"}, "fail_type<>?", new String[] {"0"}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        } catch (Exception e) {
            LOG.error("update - could not read the failed messages", e);
            return;
        }
        Set<Long> previous = failedIds.put(account.getAccountId(), ids);
        changed = previous == null ? !ids.isEmpty() : !previous.equals(ids);
        hasMessages = !ids.isEmpty();
    }
}
