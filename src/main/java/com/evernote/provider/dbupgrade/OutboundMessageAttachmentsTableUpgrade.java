/*
 * Creates the outbound_message_attachments table and rebuilds it for a schema version.
 * createTable(db) uses the version 153 layout, the same as version 97's. upgrade builds
 * outbound_message_attachments_new in the target layout, empties it and runs migrateRows, then
 * drops the old table and renames the new one in its place. migrateRows copies nothing, so after
 * upgrade the table holds no rows from before.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * THIS IS A RECORD OF HOW TO UPGRADE THE
 * OUTBOUND_MESSAGE_ATTACHMENTS TABLE.
 */
public class OutboundMessageAttachmentsTableUpgrade {

    private static final String TABLE_NAME = "outbound_message_attachments";

    public static void createTable(final SQLiteDatabase db) throws SQLException {

        final int version = 153;

        createTable(db, TABLE_NAME, version);
    }

    public static void upgrade(final SQLiteDatabase db, final int currentVersion) throws SQLException {

        final String tableName = "outbound_message_attachments_new";

        // An unknown version throws here, before anything is dropped, so the existing table is
        // kept.
        createTable(db, tableName, currentVersion);
        // Empties a _new table that CREATE TABLE IF NOT EXISTS may have kept from an earlier run.
        db.execSQL("DELETE FROM " + tableName + ";");
        migrateRows(db, tableName, currentVersion);
        db.execSQL("DROP TABLE " + TABLE_NAME);
        db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + TABLE_NAME);
    }

    public static void createTable(final SQLiteDatabase db, final int version)
            throws SQLException {

        createTable(db, TABLE_NAME, version);
    }

    private static void createTable(final SQLiteDatabase db, final String tableName,
                                    final int version) throws SQLException {


        // Versions 97 and 153 share one layout; id is an INTEGER PRIMARY KEY, so SQLite assigns it
        // when an insert leaves it out.
        if (version == 97 || version == 153) {

            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName)
                    .append(" (")
                    .append("id")
                    .append(" INTEGER PRIMARY KEY,")
                    .append("guid")
                    .append(" VARCHAR(36),")
                    .append("outbound_message_id")
                    .append(" INTEGER NOT NULL,")
                    .append("ordering")
                    .append(" INTEGER NOT NULL,")
                    .append("shard_id")
                    .append(" TEXT,")
                    .append("type")
                    .append(" INTEGER NOT NULL,")
                    .append("title")
                    .append(" TEXT,")
                    .append("snippet")
                    .append(" TEXT,")
                    .append("privilege")
                    .append(" INTEGER,")
                    .append("user_id")
                    .append(" INTEGER);");

            db.execSQL(sb.toString());

        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    private static void migrateRows(final SQLiteDatabase db, final String tableName,
                                    final int currentVersion) {
    }
}
