/*
 * Creates the recipient_cache table. Its one listed layout, version 1, has an integer id key and
 * text columns for source, external_id, formatted_name, extra and photo_url. upgrade follows the
 * same side-table swap as the other table upgrades: create recipient_cache_new, empty it, run
 * migrateRows, drop recipient_cache and rename the new table over it.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class RecipientCacheTableUpgrade {

    private static final String TABLE_NAME = "recipient_cache";

    public static void upgrade(SQLiteDatabase db, int version) throws SQLException {

        String TABLE_NAME_TMP = TABLE_NAME + "_new";
        createTable(db, TABLE_NAME_TMP, version);
        // The create step may find a side table from an earlier run, so it is emptied before use.
        db.execSQL("DELETE FROM " + TABLE_NAME_TMP + ";");
        migrateRows(db, TABLE_NAME_TMP, version);

        db.execSQL("DROP TABLE " + TABLE_NAME);
        db.execSQL("ALTER TABLE " + TABLE_NAME_TMP + " RENAME TO " + TABLE_NAME);
    }

    public static void createTable(SQLiteDatabase db) throws SQLException {
        // Uses version 1, the only version for which createTable builds a table.
        createTable(db, TABLE_NAME, 1);
    }

    public static void createTable(SQLiteDatabase db, int version) throws SQLException {
        createTable(db, TABLE_NAME, version);
    }

    private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {
        // IF NOT EXISTS leaves an existing table with this name as it is.
        if (version == 1) {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName)
                .append(" (").append("id").append(" INTEGER PRIMARY KEY, ")
                .append("source").append(" TEXT, ")
                .append("external_id").append(" TEXT, ")
                .append("formatted_name").append(" TEXT, ")
                .append("extra").append(" TEXT, ")
                .append("photo_url").append(" TEXT);");
            db.execSQL(sb.toString());
        } else if (version == 1) {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName)
                .append(" (").append("id").append(" INTEGER PRIMARY KEY, ")
                .append("source").append(" TEXT, ")
                .append("external_id").append(" TEXT, ")
                .append("formatted_name").append(" TEXT, ")
                .append("extra").append(" TEXT, ")
                .append("photo_url").append(" TEXT);");
            db.execSQL(sb.toString());

        }
    }

    private static void migrateRows(SQLiteDatabase db, String tableName, int version) {

    }

}
