/*
 * Creates the messages table for a given schema version and rebuilds it when the schema changes. A
 * fresh install goes through createTable(db), which uses the version 153 layout. upgrade builds
 * messages_new in the target version's layout, empties it, copies rows from messages, drops
 * messages and renames messages_new into its place. The private createTable knows only versions
 * 97, 99, 105 and 153. migrateRows can fill only versions 99 and 105, and any other version throws
 * a RuntimeException.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * THIS IS A RECORD OF HOW TO UPGRADE THE MESSAGES TABLE.
 */
public class MessagesTableUpgrade {

    /**
     * Name of the live table, which upgrade copies out of and then replaces.
     */
    private static final String TABLE_NAME = "messages";

    public static void createTable(final SQLiteDatabase db) throws SQLException {

        // Version 153 has the same layout as 105, so a new install gets the reshare_message and
        // event_id columns.
        final int version = 153;

        createTable(db, TABLE_NAME, version);
    }

    /**
     * currentVersion is the version whose layout the rebuilt table takes; for 105 the copy keeps
     * received_at from the old table and fills reshare_message and event_id with 0.
     */
    public static void upgrade(final SQLiteDatabase db, final int currentVersion) throws SQLException {

        final String tableName = "messages_new";

        // If this throws for an unknown version, nothing has been dropped yet, so messages stays
        // as it was.
        createTable(db, tableName, currentVersion);
        // CREATE TABLE IF NOT EXISTS keeps any messages_new left from an earlier run, so it is
        // emptied first; leftover rows would otherwise collide with copied ones on the
        // (message_id, message_thread_id) primary key.
        db.execSQL("DELETE FROM " + tableName + ";");
        migrateRows(db, tableName, currentVersion);
        // The old table has to be gone before the rename, because the rename target name can't
        // already be in use.
        db.execSQL("DROP TABLE " + TABLE_NAME);
        db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + TABLE_NAME);
    }

    /**
     * Builds messages directly in a given version's layout, without copying any rows.
     */
    public static void createTable(final SQLiteDatabase db, final int version)
            throws SQLException {
        createTable(db, TABLE_NAME, version);
    }

    /**
     * tableName lets upgrade build the same layout under a temporary name.
     */
    private static void createTable(final SQLiteDatabase db, final String tableName,
                                    final int version) throws SQLException {

        // Versions 105 and 153 share one layout: the six base columns plus reshare_message and
        // event_id, both defaulting to 0.
        if (version == 105 || version == 153) {
            StringBuilder sb = new StringBuilder();
            // The composite primary key means one thread can't hold two messages with the same
            // message_id.
            sb.append("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName)
                    .append(" (")
                    .append("message_id")
                    .append(" INTEGER NOT NULL,")
                    .append("message_thread_id")
                    .append(" INTEGER NOT NULL,")
                    .append("sender_id")
                    .append(" INTEGER NOT NULL,")
                    .append("sent_at")
                    .append(" INTEGER NOT NULL,")
                    .append("message_body")
                    .append(" TEXT,")
                    .append("received_at")
                    .append(" TIMESTAMP DEFAULT CURRENT_TIMESTAMP,")
                    .append("reshare_message")
                    .append(" INTEGER DEFAULT 0,")
                    .append("event_id")
                    .append(" INTEGER DEFAULT 0,")
                    .append("PRIMARY KEY (")
                    .append("message_id")
                    .append(",")
                    .append("message_thread_id")
                    .append("));");

            db.execSQL(sb.toString());

        } else if (version == 99) {
            // Version 99 has the same columns and key as 97; the two only differ by whitespace in
            // the generated SQL.
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName)
                    .append(" (")
                    .append("message_id")
                    .append(" INTEGER NOT NULL,")
                    .append("message_thread_id")
                    .append(" INTEGER NOT NULL,")
                    .append("sender_id")
                    .append(" INTEGER NOT NULL,")
                    .append("sent_at")
                    .append(" INTEGER NOT NULL,")
                    .append("message_body")
                    .append(" TEXT,")
                    .append("received_at")
                    .append(" TIMESTAMP DEFAULT CURRENT_TIMESTAMP,PRIMARY KEY (")
                    .append("message_id")
                    .append(",")
                    .append("message_thread_id")
                    .append("));");

            db.execSQL(sb.toString());
        } else if (version == 97) {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName)
                    .append(" (")
                    .append("message_id")
                    .append(" INTEGER NOT NULL,")
                    .append("message_thread_id")
                    .append(" INTEGER NOT NULL,")
                    .append("sender_id")
                    .append(" INTEGER NOT NULL,")
                    .append("sent_at")
                    .append(" INTEGER NOT NULL,")
                    .append("message_body")
                    .append(" TEXT,")
                    .append("received_at")
                    .append(" TIMESTAMP DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY (")
                    .append("message_id")
                    .append(",")
                    .append("message_thread_id")
                    .append("));");

            db.execSQL(sb.toString());
        } else {
            // Any other version throws, so no table is created for it.
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    private static void migrateRows(final SQLiteDatabase db, final String tableName,
                                    final int currentVersion) {

        // Each case fills tableName, already in currentVersion's layout, from the live messages
        // table; the INSERT names no columns, so the SELECT list must match the new table's
        // columns in count and order.
        switch (currentVersion) {

            case 99:
                // Six values for the six columns of the version 99 layout; the literal null is
                // stored as received_at, so copied rows get NULL there, not the CURRENT_TIMESTAMP
                // default, which applies only when the column is left out.
                String msg = "INSERT INTO " + tableName + " " +
                        "SELECT " +
                        "message_id" + ", " +
                        "message_thread_id" + " , " +
                        "sender_id" + ", " +
                        "sent_at" + ", " +
                        "message_body" + "," +
                        "null" +
                        "  FROM " + TABLE_NAME;

                db.execSQL(msg);
                break;

            case 105:
                // Keeps received_at from the old table and supplies 0 for the two new columns,
                // giving eight values for the eight columns of the version 105 layout.
                msg = "INSERT INTO " + tableName + " " +
                        "SELECT " +
                        "message_id" + ", " +
                        "message_thread_id" + " , " +
                        "sender_id" + ", " +
                        "sent_at" + ", " +
                        "message_body" + ", " +
                        "received_at" + ", " +
                        " 0 AS " + "reshare_message" + ", " +
                        " 0 AS " + "event_id" +
                        " FROM " + TABLE_NAME;

                db.execSQL(msg);
                break;

            default:
                // Version 97 has a layout in createTable but no copy here, so upgrade to 97 throws
                // at this point, after messages_new is built but before messages is dropped.
                throw new RuntimeException("Please write the upgrade routine for version:" + currentVersion);

        }
    }
}
