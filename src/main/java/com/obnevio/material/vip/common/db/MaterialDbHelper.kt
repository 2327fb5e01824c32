/*
 * Opens the material SQLite database through one process-wide helper and makes sure its two tables
 * exist. The schema version is fixed at 1, and both onCreate and onUpgrade delegate to
 * createTables. Its CREATE TABLE IF NOT EXISTS statements leave existing tables and their rows
 * untouched, so an upgrade can add missing tables but never changes columns.
 */
package com.obnevio.material.vip.common.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import logging3.Timber as AppLogger

class MaterialDbHelper(context: Context, name: String):
        SQLiteOpenHelper(context, name, null, 1) {

    companion object {
        @Volatile
        private var instance: MaterialDbHelper? = null
        /**
         * Double-checked locking: the volatile read skips the lock once the helper exists, and the
         * second check inside synchronized stops two threads from both constructing one. The
         * context and name are used only on the first call; later calls return that first helper
         * even if they pass a different name.
         */
        fun getInstance(context: Context, name: String): MaterialDbHelper {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = MaterialDbHelper(context, name)
                    }
                }
            }
            return instance!!
        }
    }

    override fun onCreate(db: SQLiteDatabase?) {
        if (AppLogger.isLoggable(Log.DEBUG, null)) {
            AppLogger.log(Log.DEBUG, null, null, "MaterialDBHelperMaterialDBHelper db create!")
        }
        createTables(db)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        if (AppLogger.isLoggable(Log.DEBUG, null)) {
            AppLogger.log(Log.DEBUG, null, null, "MaterialDBHelperMaterialDBHelper db upgrade!")
        }
        createTables(db)
    }

    /**
     * Builds material_table, one row per material keyed by _id with content and productCode
     * required. Also builds material_list_version_table, one version string per material_type. A
     * null db turns both execSQL calls into no-ops.
     */
    private fun createTables(db: SQLiteDatabase?) {
        //建物料总表
        val materialSql = "CREATE TABLE IF NOT EXISTS material_table (" +
                "_id INTEGER PRIMARY KEY NOT NULL," +
                "title VARCHAR," +
                "type INTEGER," +
                "price INTEGER," +
                "description VARCHAR," +
                "thumbnailUrl VARCHAR," +
                "usingLimit INTEGER," +
                "content TEXT NOT NULL," +
                "materialSource INTEGER," +
                "productCode VARCHAR NOT NULL," +
                "version INTEGER," +
                "status INTEGER," +
                "purchaseType INTEGER," +
                "serviceLevel INTEGER," +
                "assetFormat VARCHAR," +
                "userLimitMap VARCHAR," +
                "materialCode VARCHAR," +
                "publishId INTEGER," +
                "hasPurchase INTEGER," +
                "extra VARCHAR" +
                ");"
        if (AppLogger.isLoggable(Log.DEBUG, null)) {
            AppLogger.log(Log.DEBUG, null, null, "MaterialDBHelpercreate material table sql $materialSql!")
        }

        db?.execSQL(materialSql)

        //物料类型建表
        val materialVersionTableSql = "CREATE TABLE IF NOT EXISTS material_list_version_table (" +
                "material_type INTEGER PRIMARY KEY NOT NULL," +
                "material_list_version VARCHAR" +
                ");"
        if (AppLogger.isLoggable(Log.DEBUG, null)) {
            AppLogger.log(Log.DEBUG, null, null, "MaterialDBHelpercreate material list version table sql $materialVersionTableSql!")
        }

        db?.execSQL(materialVersionTableSql)
        
    }
}
