/*
 * Creates the co_space_notebook table, keyed by notebook guid, with its name, owning space,
 * creating and updating users, their times, an external-member flag and an active flag, plus an
 * index on space_id. createTable passes version 153 and upgrade passes the caller's version, both
 * into createTableForVersion. Every version from 130 up takes the same IF NOT EXISTS path;
 * anything lower throws RuntimeException.
 */
package velvitra.schema

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import java.util.logging.Logger

/** 空间笔记本数据库business */
object VelviTraNotebookSchema {

    internal val log: Logger = Logger.getLogger(VelviTraNotebookSchema::class.java.simpleName)

    @Throws(SQLException::class)
    fun createTable(database: SQLiteDatabase) {
        createTableForVersion(database, "co_space_notebook",
                153)
    }

    @Throws(SQLException::class)
    private fun createTableForVersion(database: SQLiteDatabase,
                                      TABLE_CO_SPACE_NOTEBOOK: String, schemaVersion: Int) {
        when {
            schemaVersion >= 130 -> {
                database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CO_SPACE_NOTEBOOK + " "
                        + "(guid VARCHAR PRIMARY KEY NOT NULL," //笔记本guid
                        + "name VARCHAR," //笔记本名称
                        + "space_id VARCHAR,"    //所属空间id
                        + "create_user_id VARCHAR,"    //创建用户id
                        + "update_user_id VARCHAR,"    //更新用户id
                        + "create_time INTEGER,"    //创建时间
                        + "update_time INTEGER,"    //更新时间
                        + "has_outer INTEGER,"    //是否存在外部人员
                        + "is_active INTEGER);")
                // This index speeds queries that filter notebooks by space_id; it is also created
                // when the table already existed but the index did not.
                database.execSQL("CREATE INDEX IF NOT EXISTS " + "co_space_notebook" + "_space_id"
                        + " ON " + "co_space_notebook"
                        + " ("
                        + "space_id"
                        + ")")
            }

            else -> // Sanity check the upgrade routine methods and the parameter checking in this method
                throw RuntimeException("Please write the upgrade routine for version:" + schemaVersion)
        }
    }

    @Throws(SQLException::class)
    fun upgrade(database: SQLiteDatabase, version: Int) {
        // An upgrade to version 120 throws; an upgrade to 160 leaves an existing table unchanged.
        createTableForVersion(database, "co_space_notebook", version)
    }


}
