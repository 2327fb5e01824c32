/*
 * Creates the note snippets table and adds its note_mime_types column on upgrade.
 * createSnippetsTable fixes the name to snippets_table and delegates to the helper that takes a
 * table name. upgradeSnippetsTable calls createSnippetsTable before its ALTER. Every level catches
 * and logs with the throwable, so no SQL error reaches the caller.
 */
package com.evernote.provider.dbupgrade

import android.database.sqlite.SQLiteDatabase
import android.util.Log
import logging3.Timber as Logger

/**
 * create 5-6-1 version snippet table
 */
internal fun createInternalSnippetsTable_5_6_1(db: SQLiteDatabase, tableName: String) {

    // The table name is concatenated into the SQL unquoted, so it must be a valid SQLite
    // identifier.
    val createSnippetTableSql = "CREATE TABLE IF NOT EXISTS " + tableName +
            "(" +
            "note_guid VARCHAR(36) PRIMARY KEY," + // NOTE_GUID
            "usn INTEGER NOT NULL," + // USN
            "mime_type VARCHAR(255)," + // ATTACHED MIMETYPE
            "res_count INTEGER DEFAULT 0," + // # OF ATTACHED RESOURCES
            "has_multiple_mime_types INTEGER(1) DEFAULT 0," + // HAS MULTIPLE MIMETYPES TO DISPLAY -- BOOL
            "snippet VARCHAR(255)," + // SNIPPET TEXT
            "res_guid VARCHAR(36)," + // RESOURCE GUID
            "bit_mask INTEGER DEFAULT 0 " +
            ",note_mime_types INTEGER DEFAULT 0" +
            ");"
    try {
        db.execSQL(createSnippetTableSql)
    } catch (e: Throwable) {
        if (Logger.isLoggable(Log.ERROR, null)) {
            Logger.log(Log.ERROR, null, e, "create snippets table error!")
        }
    }

}

fun createSnippetsTable(db: SQLiteDatabase) {
    try {
        createInternalSnippetsTable_5_6_1(db, "snippets_table")
    } catch (e: Throwable) {
        if (Logger.isLoggable(Log.ERROR, null)) {
            Logger.log(Log.ERROR, null, e, "create snippets table error!")
        }
    }
}

internal fun upgradeSnippetsTable(
        db: SQLiteDatabase, oldVersion: Int) {
    try {
        // Below 149 nothing runs; at 149 or above, the table is ensured first and then the column
        // is added; a failure in the ALTER is logged, not thrown.
        if (oldVersion >= 149) {
            createSnippetsTable(db)
            val updateSnippetsTableSql = "ALTER TABLE snippets_table ADD COLUMN note_mime_types INTEGER DEFAULT 0 ;"
            db.execSQL(updateSnippetsTableSql)
        }
    } catch (e: Throwable) {
        if (Logger.isLoggable(Log.ERROR, null)) {
            Logger.log(Log.ERROR, null, e, "upgrade snippets table error!")
        }
    }
}
