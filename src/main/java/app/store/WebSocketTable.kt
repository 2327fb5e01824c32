/*
 * Creates a message table with a text primary key id plus type and data columns, both defaulting
 * to empty text.
 */
package app.store

import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

object WebSocketTable: AnkoLogger {

    fun createTable(db: SQLiteDatabase, tableName: String, version: Int) {
        // Any version below 128 throws instead of creating the table.
        if (version < 128) {
            throw RuntimeException("Please write the upgrade routine for version:" + version)
        }

        val sql = StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
                .append("id VARCHAR (36) NOT NULL PRIMARY KEY, ")
                .append("type VARCHAR (36) DEFAULT (''), ")
                .append("data  VARCHAR (4096) DEFAULT (''));")
        info(sql.toString())
        db.execSQL(sql.toString())
    }
}
