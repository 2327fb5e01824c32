/*
 * Builds and extends the SQLite table library_data that holds library records. upgrade first
 * creates the base table and then calls upgradeToVersion for 135, 137, 143 and 149 in that order.
 * Each call adds only the columns of its own step, so the full schema comes from the sequence of
 * calls, not from any single call. Steps use ALTER TABLE ADD COLUMN with a DEFAULT, so rows
 * already present get that default value.
 */
package com.obnevio.library.database

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

internal object DatabaseMigrator : AnkoLogger {

    /**
     * 为数据库升级提供参考
     */
    @JvmStatic
    @Throws(SQLException::class)
    fun upgrade(database: SQLiteDatabase) {
        // Creating the table first gives the later ALTER TABLE statements a table to alter on a
        // fresh database.
        createLibraryTable(database)
        upgradeToVersion(database, 135)
        upgradeToVersion(database, 137)
        upgradeToVersion(database, 143)
        upgradeToVersion(database, 149)
    }

    /**
     * CREATE TABLE IF NOT EXISTS leaves an existing table and its rows untouched, so calling this
     * again on an existing table changes nothing.
     */
    private fun createLibraryTable(db: SQLiteDatabase) {
        val createLibraryTable = "CREATE TABLE IF NOT EXISTS library_data (" +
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
        info {
            createLibraryTable
        }
        db.execSQL(createLibraryTable)
    }

    @JvmStatic
    @Throws(SQLException::class)
    fun upgradeToVersion(db: SQLiteDatabase, newVersion: Int) {
        // Only the first matching branch runs, so a version adds just its own columns and not
        // those of lower steps. For example, 140 matches the 137 branch and adds local_cover_image
        // alone, while 130 falls to else and throws.
        when {
            newVersion >= 149 -> {
                listOf(
                        arrayOf("local_execute_content_update_time", "INTEGER", "0")
                ).forEach {
                    db.execSQL("ALTER TABLE library_data ADD COLUMN ${it[0]} ${it[1]} DEFAULT ${it[2]};")
                }
            }
            newVersion >= 143 -> {
                listOf(
                        arrayOf("record_type", "VARCHAR", "0"),
                        arrayOf("mode_type", "VARCHAR", "0"),
                        arrayOf("extend_data", "VARCHAR", "NULL")
                ).forEach {
                    db.execSQL("ALTER TABLE library_data ADD COLUMN ${it[0]} ${it[1]} DEFAULT ${it[2]};")
                }
            }
            newVersion >= 137 -> {
                listOf(
                        arrayOf("local_cover_image", "VARCHAR", "NULL")
                ).forEach {
                    db.execSQL("ALTER TABLE library_data ADD COLUMN ${it[0]} ${it[1]} DEFAULT ${it[2]};")
                }
            }
            newVersion >= 135 -> {
                // The table is created here as well, which is a no-op if it exists, so the 135
                // step also works when it is called on its own.
                createLibraryTable(db)

                listOf(
                        arrayOf("text", "VARCHAR", "NULL"),
                        arrayOf("translate_state", "INTEGER", "0"),
                        arrayOf("from_", "INTEGER", "0"),
                        arrayOf("marks", "VARCHAR", "NULL"),
                        arrayOf("TRANSFER_TYPE", "INTEGER", "0"),
                        arrayOf("LOCAL_TYPE", "INTEGER", "0")
                ).forEach {
                    db.execSQL("ALTER TABLE library_data ADD COLUMN ${it[0]} ${it[1]} DEFAULT ${it[2]};")
                }
            }
            newVersion >= 133 -> {
                createLibraryTable(db)
            }
            else -> {
                throw RuntimeException("Please write the upgrade routine for version:$newVersion")
            }
        }
    }
}
