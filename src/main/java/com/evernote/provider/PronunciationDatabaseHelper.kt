/*
 * Opens the per-account SQLite file pronunciation.db in the account's directory and creates the
 * vocabulary_data table when SQLite reports the file as new. The companion builds the path from
 * the account's user id and passes it to the constructor. When the path cannot be built it is
 * null, and SQLiteOpenHelper then uses an in-memory database.
 */
package com.evernote.provider

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.text.TextUtils
import android.util.Log

import com.evernote.client.Account2
import com.evernote.client.AccountInfo2 as AccountInfo
import logging3.Timber as Logger
import com.evernote.util.AccountUtils
import h.z.pronunciation.db.SingletonDescribable

import java.io.IOException

/**
 * SQLiteOpenHelper for the pronunciation database.
 */
class PronunciationDatabaseHelper private constructor(context: Context, account: Account2, path: String?)
    : SQLiteOpenHelper(context.applicationContext, path, null, DATABASE_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        Logger.i { "PronunciationDatabaseHelper pronunciationDBCreate" }
        val sql = "CREATE TABLE IF NOT EXISTS vocabulary_data (guid VARCHAR (36) PRIMARY KEY NOT NULL,create_time INTEGER,update_time INTEGER,key VARCHAR,value VARCHAR,is_structure INTEGER,source_device INTEGER,language INTEGER,dirty INTEGER,active INTEGER,resource_hash VARCHAR,sync_time INTEGER);"
        val tag = SingletonDescribable.loggerTag
        // The full CREATE statement is logged only when the shared tag is enabled at INFO level.
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, sql)
        }
        db.execSQL(sql)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    companion object {
        private const val DATABASE_VERSION = 1

        private fun buildDbPath(accountInfo: AccountInfo): String? {
            var dbPath: String? = null
            return try {
                dbPath = AccountUtils.file().getAccountDirPath(accountInfo.userId, true)
                // An empty directory path is turned into an exception, so it ends in the same null
                // result as a failed lookup.
                if (TextUtils.isEmpty(dbPath)) throw IOException()
                dbPath + "/pronunciation.db"
            } catch (e: Exception) {
                null
            }
        }


        /**
         * Each call constructs a new helper for the account's path; the lock only serialises that
         * construction.
         */
        @Synchronized
        fun getInstance(context: Context, account: Account2): PronunciationDatabaseHelper {
            Logger.i { "PronunciationDatabaseHelper newInstance" }
            return PronunciationDatabaseHelper(context, account, buildDbPath(account.info))
        }
    }
}
