/*
 * Builds and runs an idempotent CREATE TABLE statement for the socket message table. Its id
 * primary key is what lets replace overwrite rows. The SQL is logged first when INFO logging is on
 * for the logger's tag.
 */
package com.obnevio.websocket.db

import android.database.sqlite.SQLiteDatabase
import android.util.Log
import org.jetbrains.anko.AnkoLogger

object WebSocketTableCreator : AnkoLogger {
    fun createTable(db: SQLiteDatabase, tableName: String, version: Int) {
        // Any version below 128 throws instead of creating the table.
        if (version < 128) {
            throw RuntimeException("Please write the upgrade routine for version:" + version)
        }
        val sql = StringBuilder()
            .append("CREATE TABLE IF NOT EXISTS ")
            .append(tableName)
            .append(" (")
            .append("id VARCHAR (36) NOT NULL PRIMARY KEY, ")
            .append("type VARCHAR (36) DEFAULT (''), ")
            .append("data  VARCHAR (4096) DEFAULT ('')")
            .append(");")

        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, sql.toString())
        }
        db.execSQL(sql.toString())
    }
}
