/*
 * Creates and rebuilds the table that links message threads to their participants. upgrade creates
 * the layout under a _new name, clears it, migrates, drops the original and renames the copy.
 * Schemas exist only for versions 153 and 97.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class MessageThreadParticipantsTableUpgrade {
    private static final String TABLE_NAME = "message_thread_participants";


    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 153);
    }

    /**
     * A version other than 153 or 97 throws from createTable before the old table is touched.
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
     * Creates the real table for version 153 or 97.
     */
    public static void createTable(SQLiteDatabase db, int oldVersion) throws SQLException {
        String tableName = "message_thread_participants";
        createTable(db, tableName, oldVersion);
    }

    /**
     * Both columns are NOT NULL and together form the key. Each participant is therefore stored at
     * most once per thread, and a thread's row count equals its participant count.
     */
    private static void createTable(SQLiteDatabase db, String tableName, int oldVersion) throws SQLException {
        StringBuilder sql;
        switch (oldVersion) {
            case 153:
            case 97:
                sql = new StringBuilder();
                sql.append("CREATE TABLE IF NOT EXISTS ");
                sql.append(tableName);
                sql.append(" (");
                sql.append("message_thread_id");
                sql.append(" INTEGER NOT NULL,");
                sql.append("participant_id");
                sql.append(" INTEGER NOT NULL,");
                sql.append("PRIMARY KEY (");
                sql.append("message_thread_id");
                sql.append(",");
                sql.append("participant_id");
                sql.append("));");
                db.execSQL(sql.toString());
                break;

            default:
                throw new RuntimeException("Please write the upgrade routine for version:"
                        + oldVersion);
        }
    }
}
