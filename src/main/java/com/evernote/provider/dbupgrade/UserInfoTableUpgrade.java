/*
 * Creates and rebuilds the SQLite table user_info, which has user_id, name and email columns and
 * an index on user_id. The private createTable picks a schema by version: 153 and 90 give a plain
 * integer user_id, 86 makes user_id the primary key, and other versions throw. upgrade creates the
 * table for 86. For 90 it rebuilds the table by copying every row into user_info_new, dropping
 * user_info and renaming the copy; other versions do nothing. No exception is caught here.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class UserInfoTableUpgrade {

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, "user_info", 153);
    }

    private static void createTable(SQLiteDatabase db, String tName, int oldVersion) throws SQLException {
        switch (oldVersion) {
            case 153:
                db.execSQL("CREATE TABLE IF NOT EXISTS " + tName + " (" +
                        "user_id" + " INTEGER," +
                        "name" + " TEXT," +
                        "email" + " TEXT" +
                        ");");
                db.execSQL("CREATE INDEX IF NOT EXISTS user_info_user_id ON " + tName + " (" + "user_id" + ");");
                break;
            case 90:
                db.execSQL("CREATE TABLE IF NOT EXISTS " + tName + " (" +
                        "user_id" + " INTEGER," +
                        "name" + " TEXT," +
                        "email" + " TEXT" +
                        ");");

                db.execSQL("CREATE INDEX IF NOT EXISTS user_info_user_id ON " + tName + " (" + "user_id" + ");");
                break;
            case 86:
                db.execSQL("CREATE TABLE IF NOT EXISTS " + tName + " (" +
                        "user_id" + " INTEGER PRIMARY KEY," +
                        "name" + " TEXT," +
                        "email" + " TEXT" +
                        ");");

                db.execSQL("CREATE INDEX IF NOT EXISTS user_info_user_id ON " + tName + " (" + "user_id" + ");");
                break;
            default:
                throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
        }
    }

    /**
     * Copies by position: SELECT user_id, name, email FROM user_info fills the target's columns in
     * declared order, so the target must have exactly those three columns in that order. Only
     * version 90 is handled; any other version throws.
     */
    private static void migrateRows(SQLiteDatabase db, String tName, int oldVersion) {
        switch (oldVersion) {
            case 90:

                // copy the rows from one version to the new version
                StringBuilder builder = new StringBuilder();
                builder.append("INSERT INTO ");
                builder.append(tName);
                builder.append(" SELECT ");
                builder.append("user_id").append(", ");
                builder.append("name").append(", ");
                builder.append("email");
                builder.append(" FROM ");
                builder.append("user_info");
                db.execSQL(builder.toString());
                break;
            default:
                throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
        }
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        switch (oldVersion) {
            case 86:
                createTable(db, "user_info", oldVersion);
                break;
            case 90:
                // execute the upgrade procedure
                final String tableName = "user_info_new";
                createTable(db, tableName, oldVersion);
                // Empties user_info_new first, so rows left from an earlier attempt are not
                // doubled; this schema has no primary key to reject duplicates.
                db.execSQL("DELETE FROM " + tableName + ";");
                migrateRows(db, tableName, oldVersion);
                // drop the old table and rename the new table to old one.
                db.execSQL("DROP TABLE user_info");
                db.execSQL("ALTER TABLE " + tableName + " RENAME TO user_info");
                break;
        }
    }
}
