/*
 * Creates the SQLite tables and indexes for pen data, notebooks and notebook pages in one call
 * gated on a schema version. The three tables share no foreign keys, and the notebook-page rows
 * link to the others only through matching guid and page_id text values.
 */
package com.obnevio.ralverix

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import org.jetbrains.anko.AnkoLogger

object RalveRixDataMigration : AnkoLogger {
    @JvmStatic
    @Throws(SQLException::class)
    fun createTables(db: SQLiteDatabase, version: Int): Unit = when {
        version >= 129 -> {
            // Every column is VARCHAR, so numbers such as coordinates and times are stored as text
            // and compare as strings unless cast. The UNIQUE constraint on createTime makes an
            // insert with a createTime that is already stored fail.
            val createDataTable = ("CREATE TABLE IF NOT EXISTS ralverix_data ("
                    + "book_id VARCHAR,"
                    + "name VARCHAR,"
                    + "userId VARCHAR,"
                    + "bounded VARCHAR,"
                    + "style VARCHAR,"
                    + "pen_mac VARCHAR,"
                    + "createTime VARCHAR UNIQUE,"
                    + "updateTime VARCHAR,"
                    + "counter VARCHAR,"
                    + "section_id VARCHAR,"
                    + "owner_id VARCHAR,"
                    + "page_id VARCHAR,"
                    + "time_long VARCHAR,"
                    + "x VARCHAR,"
                    + "y VARCHAR,"
                    + "fx VARCHAR,"
                    + "fy VARCHAR,"
                    + "force VARCHAR,"
                    + "type VARCHAR,"
                    + "angle VARCHAR,"
                    + "upload VARCHAR"
                    + ");"
                )
            // The SQL is logged only when INFO logging is enabled for the AnkoLogger tag, so the
            // long string is not written otherwise.
            val tag = loggerTag
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, createDataTable)
            }
            // Each table is created before its indexes, since CREATE INDEX on a table that does
            // not exist fails. IF NOT EXISTS lets the routine run again without error, but it
            // never alters a table that already exists with older columns.
            db.execSQL(createDataTable)
            db.execSQL("CREATE INDEX IF NOT EXISTS ralverix_data_book_id ON ralverix_data (book_id)")
            db.execSQL("CREATE INDEX IF NOT EXISTS ralverix_data_updateTime ON ralverix_data (updateTime)")
            db.execSQL("CREATE INDEX IF NOT EXISTS ralverix_data_page_id ON ralverix_data (page_id)")


            // notebookGuid is the primary key, so a second row with the same guid is rejected.
            db.execSQL("CREATE TABLE IF NOT EXISTS ralverix_notebook ("
                    + "notebookGuid VARCHAR PRIMARY KEY,"
                    + "name VARCHAR,"
                    + "cover VARCHAR,"
                    + "is_active VARCHAR,"
                    + "createTimestamp VARCHAR,"
                    + "updateTimestamp VARCHAR"
                    + ");"
                )
            db.execSQL("CREATE INDEX IF NOT EXISTS ralverix_notebook_name ON ralverix_notebook (name)")

            // This table has no key or unique column, so the same notebook and page pair can be
            // inserted more than once.
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS ralverix_notebook_page ("
                            + "notebook_guid VARCHAR,"
                            + "page_id VARCHAR,"
                            + "latest_timestamp VARCHAR"
                            + ");"
                )
            db.execSQL("CREATE INDEX IF NOT EXISTS ralverix_notebook_page_notebook_guid ON ralverix_notebook_page (notebook_guid)")
            db.execSQL("CREATE INDEX IF NOT EXISTS ralverix_notebook_page_page_id ON ralverix_notebook_page (page_id)")

        }
        else -> throw RuntimeException("Please write the upgrade routine for version:$version")

    }
}
