/*
 * Creates the dots table and its indexes when the schema version is at least 132, and throws for
 * any lower version.
 */
package com.obnevio.ralverix

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.AnkoLogger

class RalveRixDotsMigration : AnkoLogger {
    companion object {

        @JvmStatic
        @Throws(SQLException::class)
        fun createDotsTable(db: SQLiteDatabase, version: Int): Unit = when {
            // A version of 132 or higher, such as 140, creates the table, while 131 falls through
            // to the exception.
            version >= 132 -> {
                // The composite primary key rejects a second dot with the same notebook, page,
                // real_dot_time and coordinates. The time, style and force columns are not part of
                // the key, so they do not make two such dots distinct.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS ralverix_dots ("
                        + "notebook_id VARCHAR,"
                        + "page_id VARCHAR,"
                        + "time VARCHAR,"
                        + "real_dot_time VARCHAR,"
                        + "style VARCHAR,"
                        + "force VARCHAR,"
                        + "type VARCHAR,"
                        + "angle VARCHAR,"
                        + "counter VARCHAR,"
                        + "x VARCHAR,"
                        + "y VARCHAR,"
                        + "fx VARCHAR,"
                        + "fy VARCHAR,"
                        + "upload VARCHAR,"
                        + "PRIMARY KEY("
                        + "notebook_id,page_id,real_dot_time,x,fx,y,fy"
                        + ")"
                        + ");")
                // These indexes serve lookups by notebook, page and time; they are created after
                // the table because they need it to exist.
                db.execSQL("CREATE INDEX IF NOT EXISTS ralverix_dots_notebook_id ON ralverix_dots (notebook_id)")
                db.execSQL("CREATE INDEX IF NOT EXISTS ralverix_dots_page_id ON ralverix_dots (page_id)")
                db.execSQL("CREATE INDEX IF NOT EXISTS ralverix_dots_time ON ralverix_dots (time)")
            }
            else -> throw RuntimeException("Please write the upgrade routine for version:$version")

        }

    }
}
