/*
 * Creates and upgrades the table linking saved searches to result guids. The versionless
 * createTable builds the version 153 layout, and the versioned overload builds an older layout
 * under the final name. upgrade builds the layout for the given version under a temporary name,
 * clears it, copies the old rows in, drops the old table and renames the copy. These steps depend
 * on running in that order.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import logging2.Logger2;

public class SearchResultsTableUpgrade
{
    private static final String TABLE_NAME = "search_results";
    protected static final Logger2 LOGGER = Logger2.forClass(SearchResultsTableUpgrade.class);

    private static void createSearchResultsTable(SQLiteDatabase database) throws SQLException {
        database.execSQL(new StringBuilder().append("CREATE TABLE IF NOT EXISTS search_results (").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,").append("search_def_id").append(" INTEGER NOT NULL,").append("guid").append(" TEXT NOT NULL").append(");").toString());
    }

    public static void createTable(SQLiteDatabase database) throws SQLException {
        createTable(database, "search_results", 153);
    }

    private static void migrateRows(SQLiteDatabase database, String tableName, int version)
    {
        // The insert is positional, so the SELECT column order must match the new table's columns.
        // Version 142 keeps each _id and sets is_deep_search_result to 0 for every copied row.
        if (version == 142) {
            database.execSQL("INSERT INTO " + tableName + " SELECT " + "_id" + ", "
                    + "search_def_id" + ", " + "guid" + ",  0 AS "
                    + "is_deep_search_result" + " FROM " + "search_results");
        } else if (version == 71) {
            // Version 71 copies the three existing columns unchanged, ids included.
            database.execSQL("INSERT INTO " + tableName + " SELECT " + "_id" + ", "
                    + "search_def_id" + ", " + "guid" + " FROM " + "search_results");
        } else {
            // This is thrown before upgrade reaches its DROP, so the old search_results table and
            // its rows remain.
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    public static void upgrade(SQLiteDatabase database, int version)
            throws SQLException {
        // Throws for versions other than 153, 142 and 71 before any table is created.
        createTable(database, "search_results_new", version);
        database.execSQL("DELETE FROM search_results_new;");
        migrateRows(database, "search_results_new", version);
        database.execSQL("DROP TABLE search_results");
        database.execSQL("ALTER TABLE search_results_new RENAME TO search_results");
    }

    public static void createTable(SQLiteDatabase database, int version)
            throws SQLException {
        createTable(database, "search_results", version);
    }

    private static void createTable(SQLiteDatabase database, String tableName, int version)
            throws SQLException {
        // Versions 153 and 142 build the same four-column layout, while 71 builds the layout
        // without the deep-search flag.
        if (version == 153) {
            database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "search_def_id" + " INTEGER NOT NULL," + "guid" + " TEXT NOT NULL,"
                    + "is_deep_search_result" + " INTEGER NOT NULL DEFAULT 0);");
        } else if (version == 142) {
            database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "search_def_id" + " INTEGER NOT NULL," + "guid" + " TEXT NOT NULL,"
                    + "is_deep_search_result" + " INTEGER NOT NULL DEFAULT 0);");
        } else if (version == 71) {
            database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "search_def_id" + " INTEGER NOT NULL," + "guid" + " TEXT NOT NULL);");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }
}
