/*
 * Creates the festival table with one row per festival_date, using IF NOT EXISTS so repeat calls
 * leave an existing table untouched. Both public entry points route to the two-argument
 * createTable. That method calls the one helper and logs any error with its throwable instead of
 * rethrowing.
 */
package com.evernote.provider.dbupgrade

import android.database.sqlite.SQLiteDatabase
import android.util.Log
import logging3.Timber as Logger

class FestivalTableUpgrade {
    companion object {
        private const val TAG = "FestivalTableUpgrade "

        /**
         * Creates festival_table keyed by festival_date; year defaults to 0 and the other columns
         * may be null. Errors are logged by message only.
         */
        private fun eventTableIfNotExist(db: SQLiteDatabase) {
            try {
                val createFestivalTableSql = "CREATE TABLE IF NOT EXISTS festival_table (" +
                        "festival_date VARCHAR (36) NOT NULL PRIMARY KEY ," +
                        "year INTEGER DEFAULT (0) ," +
                        "festival_name VARCHAR (36)," +
                        "holiday_date VARCHAR (36) ," +
                        "work_date VARCHAR (36) " +
                        ")"
                db.execSQL(createFestivalTableSql)
            } catch (e: Throwable) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, null, "$TAG${e.message}")
                }
            }
        }

        @JvmStatic
        fun createTable(db: SQLiteDatabase) {
            createTable(db, 153)
        }

        /**
         * 建表
         */
        @JvmStatic
        fun upgrade(db: SQLiteDatabase, oldVersion: Int) {
            // Upgrading runs the same creation path as a fresh install.
            createTable(db, oldVersion)
        }

        /**
         * 建表
         */
        fun createTable(db: SQLiteDatabase, oldVersion: Int = 153) {
            try {
                eventTableIfNotExist(db)
            } catch (e: Throwable) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, e, "$TAG${e.message}")
                }
            }

        }
    }
}
