/*
 * Creates and rebuilds the saved_searches table. It stores rows keyed by a 36-character guid with
 * a name, query text, format, usn and dirty value, plus integer flag columns in later layouts.
 * upgrade builds saved_searches_new for the target version, empties it and copies rows with
 * migrateRows, then drops saved_searches and renames the new table in. createTable picks a layout
 * by version range, while migrateRows has copy statements only for exactly 114 and 116.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class SavedSearchesTableUpgrade {

    public static void upgrade(SQLiteDatabase db, int version) throws SQLException {

        // The table names are written out as literals here and in createTable(db) and migrateRows,
        // so a rename has to change each of them alike.
        String TABLE_NAME_TMP = "saved_searches_new";
        createTable(db, TABLE_NAME_TMP, version);
        db.execSQL("DELETE FROM " + TABLE_NAME_TMP + ";");
        migrateRows(db, TABLE_NAME_TMP, version);

        db.execSQL("DROP TABLE saved_searches");
        db.execSQL("ALTER TABLE " + TABLE_NAME_TMP + " RENAME TO saved_searches");
    }

    public static void createTable(SQLiteDatabase db) throws SQLException {
        // Passes 153, which falls in the version >= 116 range and so gets the layout with all
        // three flag columns.
        createTable(db, "saved_searches", 153);
    }

    /**
     * The branches test ranges, not exact versions. Versions 116 and above get is_business,
     * is_personal_linked_notebooks and is_include_account. Versions 114 and 115 get only
     * is_business, and anything lower gets the six base columns. No branch throws, so every
     * version creates some table.
     */
    private static void createTable(SQLiteDatabase db, String tableName, int version) {

        if (version >= 116) {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
                    .append("guid")
                    .append(" VARCHAR(36) PRIMARY KEY,")
                    .append("name")
                    .append(" VARCHAR(100) NOT NULL,")
                    .append("query")
                    .append(" TEXT NOT NULL,")
                    .append("format")
                    .append(" INTEGER NOT NULL,")
                    .append("usn")
                    .append(" INTEGER NOT NULL,")
                    .append("dirty")
                    .append(" INTEGER NOT NULL,")
                    .append("is_business")
                    .append(" INTEGER NOT NULL DEFAULT 0,")
                    .append("is_personal_linked_notebooks")
                    .append(" INTEGER NOT NULL DEFAULT 0,")
                    .append("is_include_account")
                    .append(" INTEGER NOT NULL DEFAULT 0);");
            db.execSQL(sb.toString());
        } else if (version >= 114) {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
                .append("guid")
                .append(" VARCHAR(36) PRIMARY KEY,")
                .append("name")
                .append(" VARCHAR(100) NOT NULL,")
                .append("query")
                .append(" TEXT NOT NULL,")
                .append("format")
                .append(" INTEGER NOT NULL,")
                .append("usn")
                .append(" INTEGER NOT NULL,")
                .append("dirty")
                .append(" INTEGER NOT NULL,")
                .append("is_business")
                .append(" INTEGER NOT NULL DEFAULT 0);");
            db.execSQL(sb.toString());
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
                    .append("guid")
                    .append(" VARCHAR(36) PRIMARY KEY,")
                    .append("name")
                    .append(" VARCHAR(100) NOT NULL,")
                    .append("query")
                    .append(" TEXT NOT NULL,")
                    .append("format")
                    .append(" INTEGER NOT NULL,")
                    .append("usn")
                    .append(" INTEGER NOT NULL,")
                    .append("dirty")
                    .append(" INTEGER NOT NULL);");
            db.execSQL(sb.toString());
        }
    }

    /**
     * Both copies name their columns on the insert side, so new columns that are not listed fall
     * back to their DEFAULT 0. The two lists still pair up by position. Versions other than 114
     * and 116 throw here, after the side table was made but before saved_searches is dropped.
     */
    private static void migrateRows(SQLiteDatabase db, String tableName, int version) {

        // For example, upgrading with 114 creates the layout with is_business and copies the six
        // base columns, so each row gets is_business 0.
        if (version == 114) {
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(tableName).append("(")
                    .append("guid").append(", ")
                    .append("name").append(", ")
                    .append("query").append(", ")
                    .append("format").append(", ")
                    .append("usn").append(", ")
                    .append("dirty").append(") ")
                    .append("SELECT ").append("guid").append(", ")
                    .append("name").append(", ")
                    .append("query").append(", ")
                    .append("format").append(", ")
                    .append("usn").append(", ")
                    .append("dirty").append(" FROM ")
                    .append("saved_searches;");
            db.execSQL(sb.toString());
        } else if (version == 116) {
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(tableName).append("(")
                    .append("guid").append(", ")
                    .append("name").append(", ")
                    .append("query").append(", ")
                    .append("format").append(", ")
                    .append("usn").append(", ")
                    .append("dirty").append(", ")
                    .append("is_business").append(") ")
                    .append("SELECT ").append("guid").append(", ")
                    .append("name").append(", ")
                    .append("query").append(", ")
                    .append("format").append(", ")
                    .append("usn").append(", ")
                    .append("dirty").append(", ")
                    .append("is_business").append(" FROM ")
                    .append("saved_searches;");
            db.execSQL(sb.toString());
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }
}
