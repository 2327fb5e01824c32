/*
 * Creates or extends the SQLite tables of the pen notebook module, choosing the work by a schema
 * version number. upgrade picks exactly one branch by version threshold. Each branch creates the
 * stroke data table, the notebook table and the notebook page table, then passes any extra columns
 * to addColumn. Tables and indexes use IF NOT EXISTS, and a failing ALTER is caught and only
 * logged. Running a branch again on a database that already has those columns therefore leaves it
 * as it was.
 */
package com.obnevio.ralverix

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import logging3.Timber as Logger
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

object RalveRixDatabaseUpgrader : AnkoLogger {

    /**
     * Extra ralverix_notebook columns, each as [name, SQL type, default]; only the version 139 and
     * higher branches pass them.
     */
    private fun getNotebookExtraColumns(): Array<Array<Any?>> {
        return arrayOf(
            arrayOf("is_local_new_book", "INTEGER", 0)
        )
    }

    /**
     * Seven ralverix_notebook_page columns used from version 138 up. A null default gives a column
     * with no DEFAULT clause, so existing rows hold NULL in the three guid columns and 0 in the
     * INTEGER flags and timestamps.
     */
    private fun getPageColumns(): Array<Array<Any?>> {
        return arrayOf(
            arrayOf("page_guid", "VARCHAR", null),
            arrayOf("pre_page_guid", "VARCHAR", null),
            arrayOf("next_page_guid", "VARCHAR", null),
            arrayOf("is_delete", "INTEGER", 0),
            arrayOf("is_local_new_page", "INTEGER", 0),
            arrayOf("latest_meta_info_timestamp", "INTEGER", 0),
            arrayOf("latest_execute_r_dot_update_timestamp", "INTEGER", 0)
        )
    }

    private fun createDataTable(database: SQLiteDatabase) {
        info { "CREATE TABLE IF NOT EXISTS ralverix_data (book_id VARCHAR,name VARCHAR,userId VARCHAR,bounded VARCHAR,style VARCHAR,pen_mac VARCHAR,createTime VARCHAR UNIQUE,updateTime VARCHAR,counter VARCHAR,section_id VARCHAR,owner_id VARCHAR,page_id VARCHAR,time_long VARCHAR,x VARCHAR,y VARCHAR,fx VARCHAR,fy VARCHAR,force VARCHAR,type VARCHAR,angle VARCHAR,upload VARCHAR);" }
        // Every column is VARCHAR, and createTime is UNIQUE, so a second row with an equal
        // createTime violates the constraint on insert.
        database.execSQL("CREATE TABLE IF NOT EXISTS ralverix_data (book_id VARCHAR,name VARCHAR,userId VARCHAR,bounded VARCHAR,style VARCHAR,pen_mac VARCHAR,createTime VARCHAR UNIQUE,updateTime VARCHAR,counter VARCHAR,section_id VARCHAR,owner_id VARCHAR,page_id VARCHAR,time_long VARCHAR,x VARCHAR,y VARCHAR,fx VARCHAR,fy VARCHAR,force VARCHAR,type VARCHAR,angle VARCHAR,upload VARCHAR);")
        // IF NOT EXISTS on each index keeps a repeated upgrade from failing on an index that
        // already exists.
        database.execSQL("CREATE INDEX IF NOT EXISTS ralverix_data_book_id ON ralverix_data (book_id)")
        database.execSQL("CREATE INDEX IF NOT EXISTS ralverix_data_updateTime ON ralverix_data (updateTime)")
        database.execSQL("CREATE INDEX IF NOT EXISTS ralverix_data_page_id ON ralverix_data (page_id)")
    }

    private fun createNotebookTable(database: SQLiteDatabase, columns: Array<Array<Any?>>?) {
        database.execSQL("CREATE TABLE IF NOT EXISTS ralverix_notebook (notebookGuid VARCHAR PRIMARY KEY,name VARCHAR,cover VARCHAR,is_active VARCHAR,createTimestamp VARCHAR,updateTimestamp VARCHAR);")
        database.execSQL("CREATE INDEX IF NOT EXISTS ralverix_notebook_name ON ralverix_notebook (name)")
        // A null or empty list leaves the notebook table with only the six columns created above.
        if (columns != null && columns.isNotEmpty()) {
            for (column in columns) {
                addColumn(database, "ralverix_notebook", column)
            }
        }
    }

    /**
     * Each column is [name, type, default]. Shorter entries are skipped. For example,
     * ("is_delete", "INTEGER", 0) becomes "ALTER TABLE ralverix_notebook_page ADD COLUMN is_delete
     * INTEGER DEFAULT 0".
     */
    private fun addColumn(database: SQLiteDatabase, tableName: String, column: Array<Any?>) {
        if (column.size < 3) {
            return
        }

        // For example ("page_guid", "VARCHAR", null) produces "ALTER TABLE ralverix_notebook_page
        // ADD COLUMN page_guid VARCHAR " with no DEFAULT.
        val defaultValue = column[2]?.let { "DEFAULT $it" } ?: ""
        try {
            database.execSQL("ALTER TABLE $tableName ADD COLUMN ${column[0]} ${column[1]} $defaultValue")
        }catch (e: Throwable) {
            if (Logger.isLoggable(5, null)) {
                Logger.log(5, null, e, "RalveRixUpdate maybe column exists ")
            }
        }
    }

    private fun createNotebookPageTable(database: SQLiteDatabase, columns: Array<Array<Any?>>?) {
        // The base page table has three columns; guids, flags and rotation_type come only through
        // addColumn.
        database.execSQL("CREATE TABLE IF NOT EXISTS ralverix_notebook_page (notebook_guid VARCHAR,page_id VARCHAR,latest_timestamp VARCHAR);")
        database.execSQL("CREATE INDEX IF NOT EXISTS ralverix_notebook_page_notebook_guid ON ralverix_notebook_page (notebook_guid)")
        database.execSQL("CREATE INDEX IF NOT EXISTS ralverix_notebook_page_page_id ON ralverix_notebook_page (page_id)")
        if (columns != null && columns.isNotEmpty()) {
            for (column in columns) {
                addColumn(database, "ralverix_notebook_page", column)
            }
        }
    }

    @JvmStatic
    @Throws(SQLException::class)
    fun upgrade(db: SQLiteDatabase, version: Int) {
        // Conditions run from the highest threshold down, and only the first match runs. For
        // example, version 140 takes the 139 branch, and version 128 reaches the else branch and
        // throws.
        when {
            version >= 141 -> {
                // 笔记模块数据库升级
                createDataTable(db)

                // ralverix_notebook表新增一列
                createNotebookTable(db, getNotebookExtraColumns())

                // ralverix_notebook_page表新增一列
                val newColumn = arrayOf<Any?>("rotation_type", "INTEGER", 0)
                // The extra column is appended to the seven page columns, so version 141 and above
                // adds eight: rotation_type INTEGER DEFAULT 0 comes last.
                createNotebookPageTable(db, getPageColumns() + newColumn)
            }
            version >= 139 -> {
                createDataTable(db)
                createNotebookTable(db, getNotebookExtraColumns())
                createNotebookPageTable(db, getPageColumns())
            }
            version >= 138 -> {
                createDataTable(db)
                // Version 138 adds the page columns but passes no extra notebook columns.
                createNotebookTable(db, null)
                createNotebookPageTable(db, getPageColumns())
            }
            version >= 129 -> {
                // Versions 129 through 137 create the three base tables with their indexes and add
                // no columns.
                createDataTable(db)
                createNotebookTable(db,null)
                createNotebookPageTable(db,null)
            }
            else -> throw RuntimeException("Please write the upgrade routine for version:" + version)
        }
    }
}
