/*
 * Creates and rebuilds the message thread changes table, keyed by change id and thread id. upgrade
 * creates the layout under a temporary name, clears it and calls migrateRows, then drops the old
 * table and renames the copy into place. The private createTable holds the only schema, shared by
 * versions 153 and 105, and throws for any other version.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class MessageThreadChangesTableUpgrade {
    private static final String TABLE_NAME = "message_thread_changes";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 153);
    }

    /**
     * The table has no index, so nothing needs rebuilding after the rename. The fixed temporary
     * name is reused if an earlier run left that table behind.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        String tmpTable = TABLE_NAME + "_new";
        //create the updated table with tmp table name
        createTable(db, tmpTable, oldVersion);

        //Clearing the tmp table in case when the previous upgrade attempt failed
        db.execSQL("DELETE FROM " + tmpTable + ";");

        //upgrade it with data from the existing table
        migrateRows(db, tmpTable, oldVersion);

        //drop old table
        db.execSQL("DROP TABLE " + TABLE_NAME);

        //rename to old table name
        db.execSQL("ALTER TABLE " + tmpTable + " RENAME TO " + TABLE_NAME);
    }

    private static void migrateRows(SQLiteDatabase db, String newTable, int oldVersion) {
    }

    /**
     * Creates the real table for version 153 or 105; any other value throws.
     */
    public static void createTable(SQLiteDatabase db, int oldVersion) throws SQLException {
        String tableName = "message_thread_changes";
        createTable(db, tableName, oldVersion);
    }

    /**
     * The composite primary key lets the same change id occur once in each thread. The other
     * columns carry no NOT NULL constraint and no default.
     */
    private static void createTable(SQLiteDatabase db, String tableName, int oldVersion) throws SQLException {
        StringBuilder sql;
        switch (oldVersion) {
            case 153:
            case 105:
                sql = new StringBuilder();
                sql.append("CREATE TABLE IF NOT EXISTS ");
                sql.append(tableName);
                sql.append(" (");
                sql.append("id");
                sql.append(" INTEGER, ");
                sql.append("change_type");
                sql.append(" INTEGER, ");
                sql.append("message_thread_id");
                sql.append(" INTEGER, ");
                sql.append("changed_by_user_id");
                sql.append(" INTEGER, ");
                sql.append("changed_at");
                sql.append(" INTEGER, ");
                sql.append("event_id");
                sql.append(" INTEGER, ");
                sql.append("string_value");
                sql.append(" TEXT, ");
                sql.append("identity_id");
                sql.append(" INTEGER, ");
                sql.append(" PRIMARY KEY (");
                sql.append("id");
                sql.append(",");
                sql.append("message_thread_id");
                sql.append("));");
                db.execSQL(sql.toString());
                break;

            default:
                throw new RuntimeException("Please write the upgrade routine for version:"
                        + oldVersion);
        }
    }
}
