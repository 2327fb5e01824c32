/*
 * Creates the co_space table, one row per space guid. Each row holds the space's name, join
 * permission, owner and last updater with their names, times, sharing flag, counts of notes,
 * notebooks and members, an active flag and shardId. It also adds indexes on owner_user_id and
 * update_user_id. createTable passes version 153 and upgrade passes the caller's version into
 * createTableForVersion. Versions 130 and above log an info line and run the IF NOT EXISTS
 * statements; lower versions throw RuntimeException.
 */
package velvitra.schema

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import java.util.logging.Logger

/** 协作空间数据库Business */

object VelviTraSchema {

    private val log = Logger.getLogger(VelviTraSchema::class.java.simpleName)

    @Throws(SQLException::class)
    fun createTable(database: SQLiteDatabase) {
        createTableForVersion(database, "co_space", 153)
    }

    @Throws(SQLException::class)
    private fun createTableForVersion(database: SQLiteDatabase,
                                      TABLE_CO_SPACE: String, schemaVersion: Int) {
        when {
            schemaVersion >= 130 -> {
                log.info("Create cooperation space table.")
                // update_time is declared VARCHAR while create_time is INTEGER, so SQLite gives
                // the two columns different type affinities.
                database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CO_SPACE + " "
                        + "(guid VARCHAR PRIMARY KEY NOT NULL," //空间id
                        + "name VARCHAR," //空间名称
                        + "join_permission INTEGER,"	//加入权限设置
                        + "owner_user_id VARCHAR,"  //拥有者用户id
                        + "owner_user_name VARCHAR,"    //拥有者昵称
                        + "update_user_id VARCHAR,"	//更新用户id
                        + "update_user_name VARCHAR,"	//更新用户昵称
                        + "create_time INTEGER,"	//空间创建时间
                        + "update_time VARCHAR,"    //空间更新时间
                        + "is_sharing INTEGER,"	//是否为共享的协作空间
                        + "note_count INTEGER,"	//笔记个数
                        + "notebook_count INTEGER,"   //笔记本个数
                        + "member_count INTEGER,"	//成员个数
                        + "is_active INTEGER,"	//列是否是活跃的
                        + "shardId VARCHAR);")
                // These two indexes speed queries that filter spaces by owner or by last updater.
                database.execSQL("CREATE INDEX IF NOT EXISTS " + "co_space" + "_owner_user_id"
                        + " ON " + "co_space"
                        + " ("
                        + "owner_user_id"
                        + ")")
                database.execSQL("CREATE INDEX IF NOT EXISTS " + "co_space" + "_update_user_id"
                        + " ON " + "co_space"
                        + " ("
                        + "update_user_id"
                        + ")")
            }

            else -> // Sanity check the upgrade routine methods and the parameter checking in this method
                throw RuntimeException("Please write the upgrade routine for version:" + schemaVersion)
        }
    }

    @Throws(SQLException::class)
    fun upgrade(database: SQLiteDatabase, version: Int) {
        // Logs the create message on every upgrade at version 130 or above, even when nothing new
        // is created.
        createTableForVersion(database, "co_space", version)
    }


}
