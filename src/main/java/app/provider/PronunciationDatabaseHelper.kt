/*
 * Opens the per-account pronunciation SQLite database through SQLiteOpenHelper, with the file
 * placed in the account's user directory. Creation and upgrade both pass the database to
 * VocabularyTable.migrate with target 2, which matches DATABASE_VERSION.
 */
package app.provider

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.text.TextUtils
import app.vocabulary.VocabularyTable
import com.evernote.client.Account2
import com.evernote.client.AccountInfo2
import com.evernote.util.AccountUtils
import logging2.Logger2
import java.io.IOException

class PronunciationDatabaseHelper private constructor(context: Context, account: Account2, path: String?) : SQLiteOpenHelper(context.applicationContext, path, null, DATABASE_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        Logger2.logDebug("PronunciationDatabaseHelper pronunciationDBCreate")
        VocabularyTable.migrate(db, 2)
    }

    /**
     * Runs the same migration as onCreate whatever oldVersion is.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        VocabularyTable.migrate(db, 2)
    }

    companion object {
        /**
         * Builds the path as the user directory plus /pronunciation.db. Any failure, including an
         * empty directory, returns null, which SQLiteOpenHelper treats as a request for an
         * in-memory database.
         */
        private fun getDatabasePath(accountInfo: AccountInfo2): String? {
            var db: String? = null
            try {
                db = AccountUtils.file().getUserDir(accountInfo.accountId, true)
                if (TextUtils.isEmpty(db)) {
                    throw IOException()
                }
                db += "/pronunciation.db"
            } catch (ex: Exception) {
                db = null
            }
            return db
        }

        const val DATABASE_VERSION = 2

        @Synchronized
        fun getInstance(context: Context, account: Account2): PronunciationDatabaseHelper {
            Logger2.logDebug("PronunciationDatabaseHelper newInstance")
            return PronunciationDatabaseHelper(context, account, getDatabasePath(account.accountInfo))
        }
    }
}
