/*
 * Creates the outbound_thread_contacts table and rebuilds it to a chosen schema version. upgrade
 * creates outbound_thread_contacts_new in the target layout and empties it. It copies rows from
 * the live table through migrateRows, then drops the live table and renames the new one into its
 * place. Layouts are known for versions 97, 98 and 153, and 153 is identical to 98. Row copying
 * exists only for 98, so upgrade throws for any other version before the drop happens.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class OutboundThreadContactsTableUpgrade {

    private static final String TABLE_NAME = "outbound_thread_contacts";

    public static void upgrade(SQLiteDatabase db, int version) throws SQLException {

        String TABLE_NAME_TMP = TABLE_NAME + "_new";
        createTable(db, TABLE_NAME_TMP, version);
        // Clears any rows that a side table from an earlier run might still hold, since the create
        // step keeps an existing table.
        db.execSQL("DELETE FROM " + TABLE_NAME_TMP + ";");
        migrateRows(db, TABLE_NAME_TMP, version);

        db.execSQL("DROP TABLE " + TABLE_NAME);
        db.execSQL("ALTER TABLE " + TABLE_NAME_TMP + " RENAME TO " + TABLE_NAME);
    }

    public static void createTable(SQLiteDatabase db) throws SQLException {
        // Builds the live table with the version 153 layout, which has fail_type as its last
        // column.
        createTable(db, TABLE_NAME, 153);
    }

    public static void createTable(SQLiteDatabase db, int version) throws SQLException {
        createTable(db, TABLE_NAME, version);
    }

    /**
     * Each branch issues CREATE TABLE IF NOT EXISTS, so calling it for a name that already exists
     * changes nothing. Versions other than 97, 98 and 153 throw.
     */
    private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {

        if (version == 153) {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName)
                .append(" (").append("id").append(" INTEGER PRIMARY KEY,")
                .append("outbound_thread_id").append(" INTEGER NOT NULL,")
                .append("contact_id").append(" TEXT,")
                .append("name").append(" TEXT,")
                .append("contact_type").append(" INTEGER,")
                .append("photo_url").append(" TEXT,")
                .append("fail_type").append(" INTEGER DEFAULT 0);");
            db.execSQL(sb.toString());
        } else if (version == 98) {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName)
                .append(" (").append("id").append(" INTEGER PRIMARY KEY,")
                .append("outbound_thread_id").append(" INTEGER NOT NULL,")
                .append("contact_id").append(" TEXT,")
                .append("name").append(" TEXT,")
                .append("contact_type").append(" INTEGER,")
                .append("photo_url").append(" TEXT,")
                .append("fail_type").append(" INTEGER DEFAULT 0);");
            db.execSQL(sb.toString());

        } else if (version == 97) {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName)
                .append(" (").append("id").append(" INTEGER PRIMARY KEY,")
                .append("outbound_thread_id").append(" INTEGER NOT NULL,")
                .append("contact_id").append(" TEXT,")
                .append("name").append(" TEXT,")
                .append("contact_type").append(" INTEGER,")
                .append("photo_url").append(" TEXT);");
            db.execSQL(sb.toString());
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    /**
     * Copies by position, because the insert names no columns. The select list runs in the new
     * layout's column order and ends with 0 AS fail_type, so every copied contact starts with
     * fail_type 0, the same as the column default.
     */
    private static void migrateRows(SQLiteDatabase db, String tableName, int version) {

        if (version == 98) {
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(tableName).append(" SELECT ")
                .append("id").append(", ")
                .append("outbound_thread_id").append(", ")
                .append("contact_id").append(", ")
                .append("name").append(", ")
                .append("contact_type").append(", ")
                .append("photo_url").append(", 0 AS ")
                .append("fail_type").append(" FROM ")
                .append(TABLE_NAME).append(";");
            db.execSQL(sb.toString());

        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

}
