/*
 * Creates the co_space_note table, one row per note guid, with its notebook guid, space id,
 * external-user flag and count, and an active flag; no indexes are made. createTable fixes version
 * 153 and upgrade forwards the caller's version to createTableForVersion. Versions 130 and up run
 * the same IF NOT EXISTS statement; a lower version throws RuntimeException.
 */
package velvitra.schema

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import java.util.logging.Logger

/** 协作空间笔记表 */
object VelviTraNoteSchema {

    internal val log: Logger = Logger.getLogger(VelviTraNoteSchema::class.java.simpleName)

    @Throws(SQLException::class)
    fun createTable(database: SQLiteDatabase) {
        createTableForVersion(database, "co_space_note",
                153)
    }

    @Throws(SQLException::class)
    private fun createTableForVersion(database: SQLiteDatabase,
                                      TABLE_CO_SPACE_NOTE: String, schemaVersion: Int) {
        when {
            schemaVersion >= 130 -> {
                database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CO_SPACE_NOTE + " "
                        + "(guid VARCHAR PRIMARY KEY NOT NULL, "
                        + "space_notebook_guid VARCHAR," //所属笔记本guid
                        + "space_id VARCHAR,"    //所属空间id
                        + "has_outer_user INTEGER,"    //是否存在外部人员
                        + "outer_user_count INTEGER,"    //外部人员数量
                        + "is_active INTEGER);")
            }

            else -> // Sanity check the upgrade routine methods and the parameter checking in this method
                throw RuntimeException("Please write the upgrade routine for version:" + schemaVersion)
        }
    }

    @Throws(SQLException::class)
    fun upgrade(database: SQLiteDatabase, version: Int) {
        // Runs the create again; a table that already exists keeps its columns, because IF NOT
        // EXISTS skips it.
        createTableForVersion(database, "co_space_note", version)
    }


}
