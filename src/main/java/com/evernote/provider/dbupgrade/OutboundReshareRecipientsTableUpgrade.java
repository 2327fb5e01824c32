/*
 * Creates the outbound_reshare_recipients table, and rebuilds it under a given schema version
 * through a side table named outbound_reshare_recipients_new. That side table is created, emptied
 * and passed to migrateRows, then swapped in by dropping the old table and renaming the side
 * table. Only versions 107 and 153 have a layout, and both define the same seven columns. Any
 * other version makes createTable throw a RuntimeException before anything is dropped.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class OutboundReshareRecipientsTableUpgrade {

    private static final String TABLE_NAME = "outbound_reshare_recipients";

    public static void upgrade(SQLiteDatabase db, int version) throws SQLException {

        String TABLE_NAME_TMP = TABLE_NAME + "_new";
        createTable(db, TABLE_NAME_TMP, version);
        // The IF NOT EXISTS in createTable may reuse a leftover side table, so it is emptied
        // before rows would go in.
        db.execSQL("DELETE FROM " + TABLE_NAME_TMP + ";");
        migrateRows(db, TABLE_NAME_TMP, version);

        // The drop must come before the rename, because the side table cannot take a name that is
        // still in use.
        db.execSQL("DROP TABLE " + TABLE_NAME);
        db.execSQL("ALTER TABLE " + TABLE_NAME_TMP + " RENAME TO " + TABLE_NAME);
    }

    public static void createTable(SQLiteDatabase db) throws SQLException {
        // Builds the live table with the version 153 layout.
        createTable(db, TABLE_NAME, 153);
    }

    public static void createTable(SQLiteDatabase db, int version) throws SQLException {
        createTable(db, TABLE_NAME, version);
    }

    private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {
        if (version == 153) {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName)
                .append(" (").append("id").append(" INTEGER PRIMARY KEY,")
                .append("thread_id").append(" INTEGER NOT NULL,")
                .append("contact_id").append(" TEXT,")
                .append("name").append(" TEXT,")
                .append("contact_type").append(" INTEGER,")
                .append("photo_url").append(" TEXT,")
                .append("identity_id").append(" INTEGER);");
            db.execSQL(sb.toString());
        } else if (version == 107) {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName)
                .append(" (").append("id").append(" INTEGER PRIMARY KEY,")
                .append("thread_id").append(" INTEGER NOT NULL,")
                .append("contact_id").append(" TEXT,")
                .append("name").append(" TEXT,")
                .append("contact_type").append(" INTEGER,")
                .append("photo_url").append(" TEXT,")
                .append("identity_id").append(" INTEGER);");
            db.execSQL(sb.toString());
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    private static void migrateRows(SQLiteDatabase db, String tableName, int version) {

    }
}
