/*
 * Builds the table of saved search queries and, for schema version 93, rebuilds it so each query
 * carries a business flag. The versionless createTable builds the table under its final name in
 * the version 153 layout. upgrade instead builds a temporary copy, fills it from the old table,
 * drops the old table and renames the copy into its place.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import logging2.Logger2;

public class SearchHistoryTableUpgrade
{
    protected static final Logger2 LOGGER = Logger2.forClass(SearchHistoryTableUpgrade.class);

    private static void createTable(final SQLiteDatabase database, final String tableName,
                                     final int upgradeVersion) {
        // Both accepted versions issue the same statement, and any other version creates nothing.
        // With UNIQUE and ON CONFLICT REPLACE, inserting a query and flag pair that already exists
        // deletes the old row and keeps the new one.
        if (upgradeVersion == 153) {
            database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "query" + " TEXT NOT NULL," + "is_business" + " INTEGER DEFAULT 0,"
                    + "updated" + " INTEGER,UNIQUE (" + "query" + ","
                    + "is_business" + ") ON CONFLICT REPLACE);");
        } else if (upgradeVersion == 93) {
            database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "query" + " TEXT NOT NULL," + "is_business" + " INTEGER DEFAULT 0,"
                    + "updated" + " INTEGER,UNIQUE (" + "query" + ","
                    + "is_business" + ") ON CONFLICT REPLACE);");
        }
    }

    private static void migrateRows(SQLiteDatabase database, String newTableName,
                                    int upgradeVersion) {
        if (upgradeVersion == 93) {
            // Only query and updated are copied, so every migrated row gets is_business 0 and a
            // fresh _id. If the old table held "cats" twice, the unique rule leaves one row, the
            // one inserted last.
            database.execSQL("INSERT INTO " + newTableName + "(" + "query" + ", "
                    + "updated" + ") SELECT " + "query" + ", "
                    + "updated" + " FROM " + "search_history");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + upgradeVersion);
        }
    }

    public static void createTable(final SQLiteDatabase database) throws SQLException {
        createTable(database, "search_history", 153);
    }

    public static void upgrade(final SQLiteDatabase database, final int upgradeVersion)
            throws SQLException {
        // Versions other than 93 leave the table untouched.
        if (upgradeVersion == 93) {
            createTable(database, "search_history_new", upgradeVersion);
            // Clears rows that an existing table of this name may hold, since CREATE TABLE IF NOT
            // EXISTS keeps such a table.
            database.execSQL("DELETE FROM search_history_new;");
            migrateRows(database, "search_history_new", upgradeVersion);
            // The old table is dropped before the rename because the name must be free first.
            database.execSQL("DROP TABLE search_history");
            database.execSQL("ALTER TABLE search_history_new RENAME TO search_history");
        }
    }
}
