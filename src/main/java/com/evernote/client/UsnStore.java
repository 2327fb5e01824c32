/*
 * Reads and writes an account's sync counters (usn, business usn and message max event id) in the
 * sync-state table. Each getter queries one column through the account's notes provider, reads the
 * first row and closes the cursor in a finally block. It returns 0 when there is no cursor or no
 * row. Each setter updates through the account's time provider and then stamps the account info
 * with the current time.
 */
package com.evernote.client;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.evernote.publicinterface.ProviderContract;

import logging2.Logger2;

public class UsnStore {
    protected static final Logger2 LOG = Logger2.forClass(UsnStore.class);

    public static int getBusinessUsn(@NonNull Account2 account) {
        Cursor cursor = null;
        try {
            cursor = account.getNotesProvider().query(ProviderContract.SyncState.CONTENT_URI, new String[] {
                    "business_usn"
            }, null, null, null);
            // A null cursor or an empty result returns 0, the same value as a stored 0, so callers
            // cannot tell the two apart.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } finally {
            // The cursor is closed even when reading the column throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    public static long getMsgMaxEventId(@NonNull Account2 account) {
        Cursor cursor = null;
        try {
            cursor = account.getNotesProvider().query(ProviderContract.SyncState.CONTENT_URI, new String[] {
                    "msg_max_event_id"
            }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Read as a long, unlike the int usn columns.
                return cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0L;
    }

    public static int getUsn(@NonNull Account2 account) {
        Cursor cursor = null;
        try {
            cursor = account.getNotesProvider().query(ProviderContract.SyncState.CONTENT_URI, new String[] {
                    "usn"
            }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    public static void setBusinessUsn(@NonNull Account2 account, int usn) throws Exception {
        LOG.debug((new StringBuilder()).append("SETTING THE BUSINESS USN IN DB TO: ").append(usn).toString(), null);
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("business_usn", Integer.valueOf(usn));
        // A null selection updates every row under the sync-state URI.
        account.getTimeProvider().update(ProviderContract.SyncState.CONTENT_URI, contentvalues, null, null);
        // The change time is recorded only after the update returns; if the update throws, the
        // exception propagates and no time is recorded.
        account.getAccountInfo().setLastUsnChange(System.currentTimeMillis());
    }

    public static void setUsn(@NonNull Account2 account, int usn) throws Exception {
        LOG.debug((new StringBuilder()).append("SETTING THE USN IN DB TO: ").append(usn).toString(), null);
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("usn", Integer.valueOf(usn));
        account.getTimeProvider().update(ProviderContract.SyncState.CONTENT_URI, contentvalues, null, null);
        // Same order as setBusinessUsn: the database update comes first, then the change time.
        account.getAccountInfo().setLastUsnChange(System.currentTimeMillis());
    }
}
