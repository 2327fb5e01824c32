/*
 * Creates and rebuilds the SQLite table user_profile, keyed by user_id. The private createTable
 * accepts only versions 153 and 97, which share one schema, and throws for any other. upgrade
 * builds user_profile_new with that schema, runs migrateRows into it, drops user_profile and
 * renames the new table into its place.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class UserProfileTableUpgrade {
    private static final String TABLE_NAME = "user_profile";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 153);
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        // execute the upgrade procedure
        final String tableName = "user_profile_new";
        // A version other than 153 or 97 throws here, before user_profile is touched.
        createTable(db, tableName, oldVersion);
        db.execSQL("DELETE FROM " + tableName + ";");
        migrateRows(db, tableName, oldVersion);
        // drop the old table and rename the new table to old one.
        db.execSQL("DROP TABLE " + TABLE_NAME);
        db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + TABLE_NAME);
    }

    /**
     * Creates user_profile directly, with the same version check, without the rebuild.
     */
    public static void createTable(SQLiteDatabase db, int oldVersion) throws SQLException {
        createTable(db, TABLE_NAME, oldVersion);
    }

    private static void createTable(SQLiteDatabase db, String tableName, int oldVersion) throws SQLException {
        switch (oldVersion) {
            case 153:
            case 97:
                StringBuilder builder = new StringBuilder();
                builder.append("CREATE TABLE IF NOT EXISTS ");
                builder.append(tableName).append(" (");
                builder.append("user_id").append(" INTEGER PRIMARY KEY, ");
                builder.append("name").append(" TEXT, ");
                builder.append("email").append(" TEXT, ");
                builder.append("username").append(" TEXT, ");
                builder.append("time_joined").append(" INTEGER, ");
                builder.append("photo_last_updated").append(" INTEGER, ");
                builder.append("photo_url").append(" TEXT, ");
                builder.append("same_business").append(" TEXT);");
                db.execSQL(builder.toString());
                break;
            default:
                throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
        }
    }

    private static void migrateRows(SQLiteDatabase db, String tName, int oldVersion) {
    }
}
