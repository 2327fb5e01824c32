/*
 * Creates the two favorites tables and their indexes when the app database is upgraded. onUpgrade
 * picks a path from the target version, and every path calls the table builders with IF NOT
 * EXISTS, so running them more than once is harmless. Only the 141-and-above path passes column
 * specs to createFavoritePagesTable, which adds them one at a time through addColumn. A column
 * that already exists makes its ALTER fail, and that failure is logged and swallowed.
 */
package com.obnevio.ralverix

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.AnkoLogger
import logging3.Timber as b_2

/**
 * Contains the database upgrade functions for the RalveRix favorites tables
 */
object RalveRixDatabaseUpgradeHelper : AnkoLogger {

    /**
     * columnParam is [name, SQL type, default]. Arrays shorter than 3 are skipped, and a null
     * default drops the DEFAULT clause. For example, ["rotation_type", "INTEGER", 0] gives "ALTER
     * TABLE ralverix_favorite_pages ADD COLUMN rotation_type INTEGER DEFAULT 0".
     */
    private fun addColumn(
        database: SQLiteDatabase,
        tableName: String,
        columnParam: Array<Any?>
    ) {
        if (columnParam.size < 3) return
        // With a null default the statement ends in a trailing space, for example "ADD COLUMN x
        // INTEGER ", which SQLite accepts.
        val isDefaultExist = columnParam[2] != null
        val sql = StringBuilder().apply {
            append("ALTER TABLE $tableName ADD COLUMN ")
                .append(columnParam[0]).append(" ")
                .append(columnParam[1]).append(" ")
                .append(if (isDefaultExist) "DEFAULT ${columnParam[2]}" else "")
        }.toString()
        // Any failure, such as a duplicate column on a second run, is logged at priority 5 and not
        // rethrown, so the rest of the upgrade still runs.
        kotlin.runCatching {
            database.execSQL(sql)
        }.onFailure {
            if (b_2.isLoggable(5, null)) {
                b_2.log(5, null, it, "RalveRixUpdate maybe column exists ")
            }
        }
    }

    /**
     * guid is the primary key. The explicit index on it is created only if missing, so repeated
     * upgrades leave the schema unchanged.
     */
    private fun createFavoritesTable(
        database: SQLiteDatabase,
        params: Array<Array<Any?>>? = null
    ) {
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS ralverix_favorites (" +
                    "guid VARCHAR PRIMARY KEY," +
                    "name VARCHAR," +
                    "cover VARCHAR," +
                    "metaHash VARCHAR," +
                    "sortOperationTime VARCHAR," +
                    "need_sync_meta INTEGER," +
                    "updateTime VARCHAR" +
                    ");"
        )
        database.execSQL(
            "CREATE INDEX IF NOT EXISTS ralverix_favorites_guid ON ralverix_favorites (guid)"
        )
    }

    private fun createFavoritePagesTable(
        database: SQLiteDatabase,
        params: Array<Array<Any?>>?
    ) {
        // Rows are keyed by page_guid. guid is a plain column here, so many pages can share one
        // guid.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS ralverix_favorite_pages (" +
                    "guid VARCHAR," +
                    "page_guid VARCHAR PRIMARY KEY," +
                    "page_type VARCHAR," +
                    "page_oriPageNumber VARCHAR," +
                    "is_delete INTEGER" +
                    ");"
        )
        database.execSQL(
            "CREATE INDEX IF NOT EXISTS ralverix_favorite_pages_page_guid " +
                    "ON ralverix_favorite_pages " +
                    "(page_guid)"
        )
        // A null params adds no columns; each entry is checked and applied on its own by
        // addColumn.
        params?.forEach {
            addColumn(database, "ralverix_favorite_pages", it)
        }
    }

    @JvmStatic
    @Throws(SQLException::class)
    fun onUpgrade(db: SQLiteDatabase, version: Int) {
        // Branches are tried in order, so a version of 141 or more takes the first path. For
        // example, 145 takes the first path, 140 the second, and 138 throws.
        when {
            version >= 141 -> {
                createFavoritesTable(db)
                if (b_2.isLoggable(3, null)) {
                    b_2.log(3, null, null, "!!!!!!upgrade EvernoteDatabaseUpgradeHelper VERSION_10_7_27")
                }
                // Adds rotation_type INTEGER DEFAULT 0. On a database that already has the column,
                // the failure is swallowed by addColumn.
                createFavoritePagesTable(db, arrayOf(arrayOf("rotation_type", "INTEGER", 0)))
            }

            version >= 139 -> {
                if (b_2.isLoggable(3, null)) {
                    b_2.log(3, null, null, "!!!!!!upgrade EvernoteDatabaseUpgradeHelper VERSION_10_7_25")
                }
                createFavoritesTable(db)
                // The 139–140 path creates the pages table without rotation_type.
                createFavoritePagesTable(db, null)
            }

            else -> throw RuntimeException("Please write the upgrade routine for version:$version")
        }
    }
}
