/*
 * Rebuilds the outbound_messages SQLite table to the column layout of a given schema version, or
 * creates it fresh. upgrade builds the new layout in a side table named outbound_messages_new,
 * copies the old rows into it with INSERT ... SELECT, drops the old table and renames the side
 * table into its place. createTable holds one CREATE statement per known version, and migrateRows
 * holds one copy statement per version that adds a column. Both throw a RuntimeException for any
 * version they do not list, so the version passed to upgrade must be known to both.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class OutboundMessagesTableUpgrade {
    /**
     * Name of the live table. Every copy statement in migrateRows reads from it, while the create
     * and copy steps write to whatever table name they are given.
     */
    private static final String TABLE_NAME = "outbound_messages";

    /**
     * The steps must run in this order. migrateRows reads the old table, so the drop can only
     * follow the copy, and the rename needs the name that the drop frees. If version has no copy
     * statement, such as 97 or 153, migrateRows throws after the side table exists but before the
     * drop, so outbound_messages is left as it was.
     */
    public static void upgrade(SQLiteDatabase db, int version) throws SQLException {

        String TABLE_NAME_TMP = TABLE_NAME + "_new";
        createTable(db, TABLE_NAME_TMP, version);
        // The create uses IF NOT EXISTS, so a side table left over from an earlier run would be
        // reused. Emptying it first keeps stale rows from clashing with copied ids on the primary
        // key.
        db.execSQL("DELETE FROM " + TABLE_NAME_TMP + ";");
        migrateRows(db, TABLE_NAME_TMP, version);

        db.execSQL("DROP TABLE " + TABLE_NAME);
        db.execSQL("ALTER TABLE " + TABLE_NAME_TMP + " RENAME TO " + TABLE_NAME);
    }

    /**
     * Creates the live table with the version 153 layout, the highest version createTable lists.
     */
    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 153);
    }

    /**
     * Creates the live table for a caller-chosen version; unknown versions throw.
     */
    public static void createTable(SQLiteDatabase db, int version) throws SQLException {
        createTable(db, TABLE_NAME, version);
    }

    /**
     * Each branch is a complete CREATE TABLE IF NOT EXISTS for one version, so an existing table
     * of that name is left untouched. Layouts grow step by step: 97 has seven columns, 98 adds
     * fail_type, 105 puts event_id before fail_type, 107 appends reshare_message, and 153 has the
     * same columns as 107.
     */
    private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {

        if (version == 153) {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName)
                .append(" (").append("id").append(" INTEGER PRIMARY KEY,")
                .append("destination_message_thread_id").append(" INTEGER,")
                .append("outbound_message_thread_id").append(" INTEGER,")
                .append("sent_at").append(" INTEGER NOT NULL,")
                .append("message_body").append(" TEXT,")
                .append("send_attempt_count").append(" INTEGER NOT NULL,")
                .append("last_send_attempt").append(" INTEGER NOT NULL,")
                .append("event_id").append(" INTEGER,")
                .append("fail_type").append(" INTEGER DEFAULT 0,")
                .append("reshare_message").append(" INTEGER DEFAULT 0);");
            db.execSQL(sb.toString());

        } else if (version == 107) {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName)
                .append(" (").append("id").append(" INTEGER PRIMARY KEY,")
                .append("destination_message_thread_id").append(" INTEGER,")
                .append("outbound_message_thread_id").append(" INTEGER,")
                .append("sent_at").append(" INTEGER NOT NULL,")
                .append("message_body").append(" TEXT,")
                .append("send_attempt_count").append(" INTEGER NOT NULL,")
                .append("last_send_attempt").append(" INTEGER NOT NULL,")
                .append("event_id").append(" INTEGER,")
                .append("fail_type").append(" INTEGER DEFAULT 0,")
                .append("reshare_message").append(" INTEGER DEFAULT 0);");
            db.execSQL(sb.toString());
        } else if (version == 105) {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName)
                .append(" (").append("id").append(" INTEGER PRIMARY KEY,")
                .append("destination_message_thread_id").append(" INTEGER,")
                .append("outbound_message_thread_id").append(" INTEGER,")
                .append("sent_at").append(" INTEGER NOT NULL,")
                .append("message_body").append(" TEXT,")
                .append("send_attempt_count").append(" INTEGER NOT NULL,")
                .append("last_send_attempt").append(" INTEGER NOT NULL,")
                .append("event_id").append(" INTEGER,")
                .append("fail_type").append(" INTEGER DEFAULT 0);");
            db.execSQL(sb.toString());
        } else if (version == 98) {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName)
                .append(" (").append("id").append(" INTEGER PRIMARY KEY,")
                .append("destination_message_thread_id").append(" INTEGER,")
                .append("outbound_message_thread_id").append(" INTEGER,")
                .append("sent_at").append(" INTEGER NOT NULL,")
                .append("message_body").append(" TEXT,")
                .append("send_attempt_count").append(" INTEGER NOT NULL,")
                .append("last_send_attempt").append(" INTEGER NOT NULL,")
                .append("fail_type").append(" INTEGER DEFAULT 0);");
            db.execSQL(sb.toString());

        } else if (version == 97) {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName)
                .append(" (").append("id").append(" INTEGER PRIMARY KEY,")
                .append("destination_message_thread_id").append(" INTEGER,")
                .append("outbound_message_thread_id").append(" INTEGER,")
                .append("sent_at").append(" INTEGER NOT NULL,")
                .append("message_body").append(" TEXT,")
                .append("send_attempt_count").append(" INTEGER NOT NULL,")
                .append("last_send_attempt").append(" INTEGER NOT NULL);");
            db.execSQL(sb.toString());
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }

    }

    /**
     * Fills tableName from the live table with one INSERT ... SELECT per version. The insert names
     * no columns, so values go in by position and the select list must match the new layout's
     * column order exactly. Each version copies every column the previous layout had and supplies
     * a literal 0 for the column it adds.
     */
    private static void migrateRows(SQLiteDatabase db, String tableName, int version) {

        // The version 105 layout puts event_id between last_send_attempt and fail_type, so 0 AS
        // event_id is selected in that slot. Selecting it last would shift the fail_type values
        // into event_id.
        if (version == 105) {
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(tableName).append(" SELECT ")
                .append("id").append(", ")
                .append("destination_message_thread_id").append(", ")
                .append("outbound_message_thread_id").append(", ")
                .append("sent_at").append(", ")
                .append("message_body").append(", ")
                .append("send_attempt_count").append(", ")
                .append("last_send_attempt").append(", ")
                .append("0 AS ").append("event_id").append(", ")
                .append("fail_type").append(" FROM ")
                .append(TABLE_NAME).append(";");
            db.execSQL(sb.toString());

        } else if (version == 98) {
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(tableName).append(" SELECT ")
                .append("id").append(", ")
                .append("destination_message_thread_id").append(", ")
                .append("outbound_message_thread_id").append(", ")
                .append("sent_at").append(", ")
                .append("message_body").append(", ")
                .append("send_attempt_count").append(", ")
                .append("last_send_attempt").append(", 0 AS ")
                .append("fail_type").append(" FROM ").append(TABLE_NAME).append(";");

            db.execSQL(sb.toString());
        } else if (version == 107) {
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(tableName).append(" SELECT ")
                .append("id").append(", ")
                .append("destination_message_thread_id").append(", ")
                .append("outbound_message_thread_id").append(", ")
                .append("sent_at").append(", ")
                .append("message_body").append(", ")
                .append("send_attempt_count").append(", ")
                .append("last_send_attempt").append(", ")
                .append("event_id").append(", ")
                .append("fail_type").append(", 0 AS ")
                .append("reshare_message").append(" FROM ").append(TABLE_NAME).append(";");

            db.execSQL(sb.toString());
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }
}
