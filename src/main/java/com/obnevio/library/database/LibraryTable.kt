/*
 * Creates the library_data table and brings it to the layout that a given schema version needs.
 * upgrade chooses a branch by version. From 135 up it creates the base table and then adds six
 * more columns. For 133 and 134 it only creates the base table, and any lower version throws. The
 * base create uses IF NOT EXISTS, so it can run on a database that already has the table. The six
 * ALTER statements expect their columns to be absent.
 */
package com.obnevio.library.database

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

/**
 * Material table schema.
 *
 * | Column name         | Java type       |
 * | ------------------- | --------------- |
 * | guid                | String          |
 * | name                | String          |
 * | resource_hash       | String          |
 * | resource_size       | Long            |
 * | local_file_path     | String          |
 * | has_local_file      | Boolean         |
 * | audio_length        | Long            |
 * | mime                | String          |
 * | extension           | String          |
 * | create_time         | long            |
 * | update_time         | long            |
 * | dirty               | boolean         |
 * | has_dirty_file      | boolean         |
 * | sync_time           | long            |
 * | sync_state          | int             |
 * | active              | boolean         |
 * | account_id          | String          |
 * | text                | String          |
 * | translate_state     | int             |
 * | from_               | int             |
 * | marks               | ArrayList<Long> |
 * | TRANSFER_TYPE       | int             |
 * | LOCAL_TYPE          | int             |
 *
 */
internal object LibraryTable : AnkoLogger {

    /**
     * Creates only the seventeen base columns, with guid as a 36-character primary key and
     * booleans stored as INTEGER. The columns text, translate_state, from_, marks, TRANSFER_TYPE
     * and LOCAL_TYPE come only from the 135 branch of upgrade.
     */
    private fun createTable(db: SQLiteDatabase) {
        val sql = "CREATE TABLE IF NOT EXISTS library_data (" +
                "guid VARCHAR (36) PRIMARY KEY NOT NULL," +
                "name VARCHAR," +
                "resource_hash VARCHAR," +
                "resource_size INTEGER," +
                "local_file_path VARCHAR," +
                "has_local_file INTEGER," +
                "audio_length INTEGER," +
                "mime VARCHAR," +
                "extension VARCHAR," +
                "create_time INTEGER," +
                "update_time INTEGER," +
                "dirty INTEGER," +
                "has_dirty_file INTEGER," +
                "sync_time INTEGER," +
                "sync_state INTEGER," +
                "active INTEGER," +
                "account_id VARCHAR" +
                ");"
        // Logs the full statement through AnkoLogger before executing it.
        info(sql)
        db.execSQL(sql)
    }

    /**
     * Any SQLException from execSQL propagates to the caller, whose upgrade then stops at the
     * failing statement.
     */
    @JvmStatic
    @Throws(SQLException::class)
    fun upgrade(db: SQLiteDatabase, version: Int) {
        // The arms are tested top-down, so the higher threshold must come first: version 140 takes
        // the first arm, 134 the second, and 120 the else arm.
        when {
            version >= 135 -> {
                createTable(db)
                // Each triple is name, SQL type and default. For example, the triple for from_
                // becomes "ALTER TABLE library_data ADD COLUMN from_ INTEGER DEFAULT 0;". Existing
                // rows receive the default.
                arrayOf(
                        arrayOf("text", "VARCHAR", "NULL"),
                        arrayOf("translate_state", "INTEGER", "0"),
                        arrayOf("from_", "INTEGER", "0"),
                        arrayOf("marks", "VARCHAR", "NULL"),
                        arrayOf("TRANSFER_TYPE", "INTEGER", "0"),
                        arrayOf("LOCAL_TYPE", "INTEGER", "0")
                ).map {
                    "ALTER TABLE library_data ADD COLUMN " + it[0] + ' ' + it[1] + " DEFAULT " + it[2] + ';'
                }.forEach {
                    db.execSQL(it)
                }
            }
            version >= 133 -> {
                createTable(db)
            }
            else -> {
                // Versions below 133 have no routine, so this throws a RuntimeException rather
                // than the declared SQLException.
                throw RuntimeException("Please write the upgrade routine for version:" + version)
            }
        }
    }
}
