/*
 * Creates and upgrades the single-row table that holds sync counters. The versionless createTable
 * creates the version 153 layout and inserts its zeroed row inside one transaction. upgrade builds
 * the layout for the given version under a temporary name, copies the counters across with any new
 * columns set to 0, drops the old table and renames the new one.
 */
package com.evernote.provider.dbupgrade;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public final class SyncStateTableUpgrade
{
    private static void initTable(SQLiteDatabase database, String str, int version) {
        // Version 153 seeds three counters and 86 seeds two. Any other version inserts nothing,
        // and columns left out take their defaults.
        if (version != 153) {
            if (version == 86) {
                ContentValues values = new ContentValues();
                values.put("usn", 0);
                values.put("business_usn", 0);
                database.insert(str, null, values);
            }
        } else {
            ContentValues values = new ContentValues();
            values.put("usn", 0);
            values.put("business_usn", 0);
            values.put("msg_max_event_id", 0);
            database.insert(str, null, values);
        }

    }

    private static void migrateRows(SQLiteDatabase database, String str, int num) {
        if (num == 86) {
            // Each copy is positional and appends 0 for the columns the target version adds. For
            // version 86, a usn of 500 becomes the row (500, 0).
            database.execSQL("INSERT INTO " + str + " SELECT " + "usn" + ", 0 AS " + "business_usn" + " FROM " + "usn_state");
        } else if (num == 97) {
            database.execSQL("INSERT INTO " + str + " SELECT " + "usn" + ", " + "business_usn" + ", 0 AS "
                    + "msg_max_event_id" + " FROM " + "usn_state");
        } else if (num == 122) {
            // Version 122 keeps the three existing counters and sets initial_update_count and
            // is_backfilling_business to 0.
            database.execSQL("INSERT INTO " + str + " SELECT " + "usn" + ", " + "business_usn" + ", "
                    + "msg_max_event_id" + ", 0 AS " + "initial_update_count" + ", 0 AS "
                    + "is_backfilling_business" + " FROM " + "usn_state");
        } else {
            // This is thrown after the temporary table exists but before the DROP, so usn_state is
            // unchanged.
            throw new RuntimeException("Please write the upgrade routine for version:" + num);
        }
    }

    public static void upgrade(SQLiteDatabase database, int num) throws SQLException {
        String str = "usn_state_new";
        createTable(database, str, num);
        database.execSQL("DELETE FROM "+ str +";");
        migrateRows(database, str, num);
        database.execSQL("DROP TABLE usn_state");
        database.execSQL("ALTER TABLE "+ str +" RENAME TO usn_state");
    }

    private static void createTable(SQLiteDatabase database, String str, int num) throws SQLException {
        // Layouts 153 and 122 are the same and default every column to 0. Layouts 86 and 97
        // declare every column NOT NULL, so each insert must supply every value.
        if (num == 153) {
            database.execSQL("CREATE TABLE IF NOT EXISTS " + str + " (" + "usn" + " INTEGER DEFAULT 0,"
                    + "business_usn" + " INTEGER DEFAULT 0," + "msg_max_event_id" + " INTEGER DEFAULT 0,"
                    + "initial_update_count" + " INTEGER DEFAULT 0," + "is_backfilling_business" + " INTEGER DEFAULT 0);");
        } else if (num == 86) {
            database.execSQL("CREATE TABLE IF NOT EXISTS " + str + " (" + "usn" + " INTEGER NOT NULL,"
                    + "business_usn" + " INTEGER NOT NULL);");
        } else if (num == 97) {
            database.execSQL("CREATE TABLE IF NOT EXISTS " + str + " (" + "usn" + " INTEGER NOT NULL,"
                    + "business_usn" + " INTEGER NOT NULL," + "msg_max_event_id" + " INTEGER NOT NULL);");
        } else if (num == 122) {
            database.execSQL("CREATE TABLE IF NOT EXISTS " + str + " (" + "usn" + " INTEGER DEFAULT 0,"
                    + "business_usn" + " INTEGER DEFAULT 0," + "msg_max_event_id" + " INTEGER DEFAULT 0,"
                    + "initial_update_count" + " INTEGER DEFAULT 0," + "is_backfilling_business" + " INTEGER DEFAULT 0);");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + num);
        }
    }

    public static void createTable(SQLiteDatabase database) throws SQLException {
        // If creation or the insert throws, endTransaction runs without setTransactionSuccessful
        // and rolls back both, so neither the new table nor its row is kept.
        database.beginTransaction();
        try {
            createTable(database, "usn_state", 153);
            initTable(database, "usn_state", 153);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }
}
