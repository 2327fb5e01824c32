/*
 * Brings the account's pronunciation.db up to date from a pronunciation database bundled as a raw
 * resource, and repeats this until a preference flag records success. If the database file is
 * missing, or its PRONUNCIATION table cannot be read, the resource is copied straight over it.
 * Otherwise the resource is copied to tmp_pronunciation.db, rows are read from that copy using the
 * current highest ID, and they are written into the live database in one transaction. File work
 * runs on the RxJava io scheduler, and results reach the UpdateCallback on the main thread.
 */
package com.evernote.provider

import android.content.Context
import android.text.TextUtils

import com.evernote.Evernote
import com.evernote.AppPrefs
import com.evernote.client.Account2
import com.evernote.client.AccountInfo2 as AccountInfo
import logging3.Timber as Logger
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.everscan.bean.Pronunciation

import h.z.pronunciation.db.PronunciationQuery

import io.reactivex.Single

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList

class PronunciationDbUpdater(private val account: Account2) {

    private val context: Context = Evernote.getAppContext()


    /**
     * Streams the raw resource into the file at s in 8 KiB chunks until read returns no more
     * bytes, overwriting any existing file. Any failure, including a null path, is logged and
     * emitted as false rather than as an error, so subscribers see only a Boolean.
     */
    private fun copyPronunciationDbTo(s: String?): Single<Boolean> = Single.create(p0@{
        try {
            context.resources.openRawResource(R.raw.pronunciation).use { open ->
                FileOutputStream(s).use { out ->
                    val buff = ByteArray(8 * 1024)
                    while (true) {
                        val read = open.read(buff)
                        if (read > 0) {
                            out.write(buff, 0, read)
                        } else {
                            break
                        }
                    }
                }
            }
            it.onSuccess(true)
        } catch (e: Exception) {
            Logger.e { "TmpPronunciationDBUtil copyPronunciationDB  e = " + e.message }
            it.onSuccess(false)
        }
    })

    /**
     * Writes every row through one reused prepared statement inside a single transaction, and a
     * row that clashes on a unique key is replaced. An empty list returns without opening the
     * database. If any insert throws, the exception is logged and rethrown, and endTransaction
     * rolls back all rows because setTransactionSuccessful was never reached.
     */
    private fun insertPronunciations(pronunciations: ArrayList<Pronunciation>) {
        if (pronunciations.size > 0) {
            val db = account.pronunciationDatabaseHelper.writableDatabase
            db.beginTransaction()
            try {
                db.compileStatement("INSERT OR REPLACE INTO PRONUNCIATION (ID, NAME, BRITISH, AMERICAN)  VALUES (?,?,?,?)").use { statement ->
                    for (p in pronunciations) {
                        statement.bindLong(1, p.id.toLong())
                        statement.bindString(2, p.name)
                        statement.bindLong(3, p.british.toLong())
                        statement.bindLong(4, p.american.toLong())
                        statement.executeInsert()
                        statement.clearBindings()
                    }
                }
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                Logger.e { "TmpPronunciationDBUtil insertPronunciations e = " + e.message }
                throw e
            } finally {
                db.endTransaction()
            }
        }
    }

    fun updatePronunciationDb(callback: UpdateCallback) {
        // 判断是否需要更新数据库
        if (AppPrefs.pronunciationCreated.value != 1) {
            try {
                var maxId: Int
                // If getDbPath returns null, File throws a NullPointerException here and the outer
                // catch reports failure.
                val dbFile = File(getDbPath(account.info))
                if (dbFile.exists()) {
                    try {
                        val db = account.pronunciationDatabaseHelper.readableDatabase
                        val cursor = db.rawQuery("SELECT MAX(ID) FROM PRONUNCIATION", null)
                        // maxId is the highest existing ID, for example 500 when MAX(ID) is 500. A
                        // result that reads as 0 becomes -1, and a missing row gives 0.
                        maxId = cursor.use { if (cursor.moveToNext()) {
                            if (cursor.getInt(0) == 0) -1 else cursor.getInt(0)
                        } else {
                            0
                        } }
                    } catch (e: Exception) {
                        // An unreadable database, for example one without a PRONUNCIATION table,
                        // is deleted and replaced by a full copy of the resource, and the method
                        // returns without merging.
                        if (dbFile.exists()) {
                            dbFile.delete()
                        }
                        copyPronunciationDbTo(getDbPath(account.info)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe({
                            if (it) {
                                callback.onSuccess()
                                Logger.i { "TmpPronunciationDBUtil 全量拷贝到真正数据库 catch" }
                                AppPrefs.pronunciationCreated.setValue(1)
                            } else {
                                callback.onFailure()
                            }
                        }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING)
                        return
                    }

                    // A temporary copy left over from an earlier attempt is removed before the
                    // fresh copy is written.
                    val dbTmpFile = File(getTmpDbPath(account.info))
                    if (dbTmpFile.exists()) {
                        dbTmpFile.delete()
                    }

                    copyPronunciationDbTo(getTmpDbPath(account.info)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .map {
                                Logger.i { "TmpPronunciationDBUtil maxID = $maxId" }
                                try {
                                    val tmpDB = context.openOrCreateDatabase(getTmpDbPath(account.info), Context.MODE_PRIVATE, null)
                                    // use closes the temporary database as soon as
                                    // PronunciationQuery returns its list, before anything is
                                    // inserted into the live database.
                                    val queryPronunciations = tmpDB.use { PronunciationQuery.queryPronunciations(tmpDB, maxId) }
                                    Logger.i { "TmpPronunciationDBUtil size = ${queryPronunciations.size}" }
                                    insertPronunciations(queryPronunciations)
                                } catch (e: Exception) {
                                    Logger.i { "TmpPronunciationDBUtil e = " + e.message }
                                    // A failure while opening, querying or inserting becomes
                                    // false, which is reported through onFailure; the flag stays
                                    // unset, so the next call tries again.
                                    return@map false
                                }
                                it
                            }.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe({
                                if (it) {
                                    Logger.i { "TmpPronunciationDBUtil 批量更新成功" }
                                    callback.onSuccess()
                                    // The temporary file is deleted only after a successful merge;
                                    // after a failure it is left in place.
                                    val dbTmpFile = File(getTmpDbPath(account.info))
                                    if (dbTmpFile.exists()) {
                                        dbTmpFile.delete()
                                    }
                                    AppPrefs.pronunciationCreated.setValue(1)
                                } else {
                                    callback.onFailure()
                                }
                            }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING)

                } else {
                    // With no database file yet, the resource is copied directly to the live path.
                    copyPronunciationDbTo(getDbPath(account.info)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe({
                        if (it) {
                            callback.onSuccess()
                            Logger.i { "TmpPronunciationDBUtil 全量拷贝到真正数据库!!" }
                            AppPrefs.pronunciationCreated.setValue(1)
                        } else {
                            callback.onFailure()
                        }
                    }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING)
                }
            } catch (e: Exception) {
                // A synchronous failure reports onFailure at once on the calling thread, not on
                // the main-thread scheduler.
                callback.onFailure()
                Logger.i { "TmpPronunciationDBUtil e = " + e.message }
            }
        } else {
            Logger.i { "TmpPronunciationDBUtil 不需要更新数据库" }
            // When the update is already done, onSuccess is called synchronously on the caller's
            // thread.
            callback.onSuccess()
        }
    }

    companion object {

        /**
         * Returns the temporary file path in the account directory. If the lookup throws or gives
         * an empty path, the bare lookup result is returned without a file name, or null if the
         * lookup threw.
         */
        private fun getTmpDbPath(accountInfo: AccountInfo): String? {
            var dbPath: String? = null
            return try {
                dbPath = AccountUtils.file().getAccountDirPath(accountInfo.userId, true)
                if (TextUtils.isEmpty(dbPath)) throw IOException()
                dbPath + "/tmp_pronunciation.db"
            } catch (e: Exception) {
                dbPath
            }.also {
                Logger.i { "TmpPronunciationDBUtil gentTmpDBPath = $it" }
            }
        }

        /**
         * Builds the same pronunciation.db path that PronunciationDatabaseHelper opens, so the
         * copied file becomes the helper's database. Failures fall back as in getTmpDbPath.
         */
        private fun getDbPath(accountInfo: AccountInfo): String? {
            var dbPath: String? = null
            return try {
                dbPath = AccountUtils.file().getAccountDirPath(accountInfo.userId, true)
                if (TextUtils.isEmpty(dbPath)) throw IOException()
                dbPath + "/pronunciation.db"
            } catch (e: Exception) {
                dbPath
            }.also {
                Logger.i { "TmpPronunciationDBUtil getDBPath = $it" }
            }
        }
    }

    interface UpdateCallback {
        fun onSuccess()
        fun onFailure()
    }
}
