/*
 * Runs one-off data repairs on an account's database that schema changes alone don't cover.
 * upgradeAfterMessageSyncSuccessful drives two of them from SharedPreferences markers. It copies
 * note restrictions into linked notes while a pending flag is set, and marks identities as
 * same-business while the stored message-upgrade version is below MSG_UPGRADE_VERSION. Each marker
 * is cleared or advanced only when its step returns true, so a failed step runs again on the next
 * call. The two flag-driven repairs catch their own exceptions, report them to CrashReporter and
 * return false. recomputeNoteSizesWithLocalValues separately rewrites stored note and notebook
 * sizes on a database it is handed.
 */
package com.evernote.provider.dbupgrade;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.AppPreferences;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.util.AccountUtils;
import com.evernote.util.CrashReporter;

import java.util.HashSet;
import java.util.List;

import query.Converter;
import com.evernote.provider.ProviderQueries;
import query.QueryResult;

import logging2.Logger2;

public class MiscUpgrade {

    /**
     * Target for the MSG_UPGRADE_VERSION preference; a stored value below it, 0 when unset, means
     * fixIsSameBusiness still has to run.
     */
    private static final int MSG_UPGRADE_VERSION = 1;

    /**
     * Read once when the class loads, so a later change to the feature isn't seen here.
     */
    private static final boolean DEBUG = AccountUtils.features().isEnabled();

    protected static final Logger2 LOGGER = Logger2.forTag("MiscUpgrade");

    /**
     * Returns true when the work finished or had nothing to do, including when the active account
     * has no info or isn't a business account; returns false only when an exception was caught.
     */
    public static boolean fixIsSameBusiness() {
        try {
            AccountInfo2 accountInfo = AccountUtils.accountManager().getActiveAccount().getAccountInfo();
            if (accountInfo != null && accountInfo.isBusinessAccount()) {
                // User ids whose Users row already has same_business=1; identities with these ids
                // are brought in line.
                HashSet<Integer> sameBusinessUserIds = new HashSet<>();
                Cursor c = null;
                try {
                    c = AccountUtils
                            .defaultAccount()
                            .getNotesProvider()
                            .query(ProviderContract.Users.CONTENT_URI,
                                    new String[]{"user_id"}, "same_business=1", null, null);
                    // moveToFirst returns false on an empty cursor, so the do-while body runs only
                    // when at least one row exists.
                    if (c != null && c.moveToFirst()) {
                        do {
                            sameBusinessUserIds.add(c.getInt(0));
                        } while (c.moveToNext());
                    }
                } finally {
                    if (c != null) {
                        c.close();
                        // Reset so that, if the next query throws before assigning c, the second
                        // finally doesn't close this cursor again.
                        c = null;
                    }
                }
                // With no same-business users there is nothing to copy, so the identities query is
                // skipped.
                if (!sameBusinessUserIds.isEmpty()) {
                    ContentValues cv = new ContentValues();
                    try {
                        c = AccountUtils
                                .defaultAccount()
                                .getNotesProvider()
                                .query(ProviderContract.Identities.CONTENT_URI,
                                        new String[]{"user_id"},
                                        "user_id NOT NULL AND same_business=0",
                                        null,
                                        null);
                        // Only identities still marked same_business=0 whose user id is in the set
                        // are updated; with users {5, 9} and identities for user ids 5 and 7, only
                        // the identity for 5 changes.
                        if (c != null && c.moveToFirst()) {
                            do {
                                int userId = c.getInt(0);
                                if (sameBusinessUserIds.contains(userId)) {
                                    cv.clear();
                                    cv.put("same_business", true);
                                    String whereClause = "user_id=?";
                                    // The int user id is passed as its decimal string for the
                                    // user_id=? placeholder.
                                    String[] selectionArgs = new String[]{Long.toString(userId)};
                                    int numUpdated = AccountUtils
                                            .defaultAccount()
                                            .getTimeProvider()
                                            .update(ProviderContract.Identities.CONTENT_URI,
                                                    cv,
                                                    whereClause,
                                                    selectionArgs);
                                    if (DEBUG) {
                                        LOGGER.debug("Updated identity, rowsUpdated is " + numUpdated, null);
                                    }
                                    // One row is expected per user id; zero or several are logged
                                    // but don't stop the loop or change the return value.
                                    if (numUpdated != 1) {
                                        LOGGER.error("Update of identity didn't go as expected.  RowsUpdated is " + numUpdated, null);
                                    }
                                }
                            } while (c.moveToNext());
                        }
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
            CrashReporter.reportException(e);
            LOGGER.error("error", e);
        }
        return false;
    }

    /**
     * A note's guid and the length of its content, as read for the size recomputation.
     */
    private static final class NoteMeta {
        String guid;
        long contentLength;
    }

    /**
     * @param db The database to get data from, onto.
     */
    public static void recomputeNoteSizesWithLocalValues(SQLiteDatabase db, Account2 accountInfo) {
        // get notebook guids
        final List<String> nbGuids = QueryResult.of(ProviderQueries.forTable("notebooks")
                .columns("guid").query((Object) db)).toList(Converter.STRING);

        // Reads columns by name, so it relies on the notes query below selecting guid and
        // content_length.
        Converter<NoteMeta> noteMetaConverter = new Converter<NoteMeta>() {
            @Override
            @Nullable
            public NoteMeta convert(@NonNull Cursor data) {
                NoteMeta noteMeta = new NoteMeta();
                noteMeta.guid = data.getString(data.getColumnIndex("guid"));
                noteMeta.contentLength = data.getLong(data.getColumnIndex("content_length"));
                return noteMeta;
            }
        };

        // cv and strBuf are reused for every update and cleared or overwritten before each one, so
        // no value carries from one row into the next.
        ContentValues cv = new ContentValues();
        String[] strBuf = new String[1];

        // Each notebook's size is the sum of its notes' computed sizes; notes of 100 and 250 give
        // 350, and a notebook with no notes gets 0.
        for (String nbGuid : nbGuids) {
            long notebookSize = 0L;
            // get all notes that belong to this notebook
            List<NoteMeta> noteMetas = QueryResult.of(ProviderQueries.forTable("notes")
                    .columns("guid", "content_length").where("notebook_guid=?").args(nbGuid).query((Object) db)).toList(noteMetaConverter);
            for (NoteMeta noteMeta : noteMetas) {
                // computeNoteSize is given the same db, so it reads from the database being
                // updated.
                long noteSize = accountInfo.getUiHelper().computeNoteSize(noteMeta.guid, noteMeta.contentLength, db);
                notebookSize += noteSize;
                cv.clear();
                cv.put("size", noteSize);
                strBuf[0] = noteMeta.guid;
                // The note row is updated by guid; the running total is written to the notebook
                // only after all its notes are done.
                db.update("notes", cv, "guid=?", strBuf);
            }
            cv.clear();
            cv.put("size", notebookSize);
            strBuf[0] = nbGuid;
            db.update("notebooks", cv, "guid=?", strBuf);
        }
    }

    public static void upgradeAfterMessageSyncSuccessful() {
        SharedPreferences appPreferences = AppPreferences.getAppPreferences(Evernote.getAppContext());
        // While this flag is true the linked-note fix runs; the flag is removed only after a
        // successful run, so a failure is retried on the next call.
        if (appPreferences.getBoolean("UPGRADE_6_1_FILL_NOTE_RESTRICTIONS", false)) {
            if (upgradeToVersion_97()) {
                // commit writes synchronously, so the removal is stored before the method goes on.
                appPreferences.edit().remove("UPGRADE_6_1_FILL_NOTE_RESTRICTIONS").commit();
            }
        }
        int msgUpgradeVersion = appPreferences.getInt("MSG_UPGRADE_VERSION", 0);
        // An unset value defaults to 0, so the first call with MSG_UPGRADE_VERSION at 1 runs
        // fixIsSameBusiness; once it succeeds, 1 is stored and later calls skip it.
        if (msgUpgradeVersion < MSG_UPGRADE_VERSION) {
            if (fixIsSameBusiness()) {
                msgUpgradeVersion = MSG_UPGRADE_VERSION;
                appPreferences.edit().putInt("MSG_UPGRADE_VERSION", msgUpgradeVersion).commit();
            }
        }
    }

    /**
     * Copies note_restrictions from notes into the linked_notes row with the same guid, returning
     * true when done and false if an exception was caught.
     */
    public static boolean upgradeToVersion_97() {
        try {
            SQLiteDatabase db = AccountUtils.accountManager().getActiveAccount().getDatabase().getWritableDatabase();
            Cursor c = null;
            try {
                // Under the LEFT JOIN, a linked note without a matching notes row has NULL
                // restrictions, which the >0 filter drops, as it drops notes with no restrictions;
                // those linked_notes rows are left as they are.
                c = db.query("linked_notes LEFT JOIN notes ON notes.guid=linked_notes.guid",
                        new String[]{"notes.guid", "notes.note_restrictions"},
                        "notes.note_restrictions>?",
                        new String[]{String.valueOf(0)},
                        null,
                        null,
                        null);

                ContentValues cv = new ContentValues();
                if (c != null && c.moveToFirst()) {
                    do {
                        String guid = c.getString(0);
                        int restrictions = c.getInt(1);

                        cv.clear();
                        cv.put("note_restrictions", restrictions);
                        db.update("linked_notes", cv, "guid=?", new String[]{guid});
                    } while (c.moveToNext());
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return true;
        } catch (Exception e) {
            CrashReporter.reportException(e);
            LOGGER.error("error", e);
        }
        return false;
    }
}
