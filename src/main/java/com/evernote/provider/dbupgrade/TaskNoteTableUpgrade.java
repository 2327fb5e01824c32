/*
 * Creates the table linking tasks to notes, keyed by the pair of task and note guids. Every
 * version from 131 up builds the same layout, so upgrade and the versionless createTable differ
 * only in the version they pass. Because of IF NOT EXISTS, a repeat call leaves an existing table
 * as it is.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import logging2.Logger2;

public class TaskNoteTableUpgrade {

    private static final int FIRST_CREATED_VERSION = 131;
    static final Logger2 LOGGER = Logger2.forClass(TaskNoteTableUpgrade.class);

    public static void createTable(final SQLiteDatabase database, final String tableName,
                                   final int upgradeVersion) throws SQLException {
        // Versions before 131 throw, since the table has no earlier layout.
        if (upgradeVersion < FIRST_CREATED_VERSION) {
            throw new RuntimeException("Please write the upgrade routine for version:" + upgradeVersion);
        }
        LOGGER.info("Create task note table.", null);
        final StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName);
        sql.append(" (");

        sql.append("task_guid").append(" VARCHAR (36) NOT NULL,");
        sql.append("note_guid").append(" VARCHAR (36) NOT NULL,");
        sql.append("note_share_id").append(" VARCHAR (36),");
        sql.append("note_title").append(" VARCHAR (255) NOT NULL,");
        // note_state defaults to 1 when an insert leaves it out.
        sql.append("note_state").append(" INTEGER NOT NULL DEFAULT (1),");
        sql.append("PRIMARY KEY (");
        sql.append("task_guid").append(", ");
        sql.append("note_guid").append("));");

        database.execSQL(sql.toString());
    }

    public static void createTable(SQLiteDatabase database) throws SQLException {
        createTable(database, "task_note", 153);
    }

    public static void upgrade(SQLiteDatabase database, int upgradeVersion) throws SQLException {
        createTable(database, "task_note", upgradeVersion);
    }
}
