/*
 * Installs and refreshes the pronunciation database bundled as a raw resource in the app. If no
 * file exists at the account's database path, the resource is copied straight there. Otherwise the
 * highest ID already stored in the account's secondary database is read, the resource is copied to
 * a temporary file, and the result is passed through ResultCallback on an IO thread before the
 * callback runs on the main thread. The AppPrefs flag pronunciationCreated gates the whole process
 * and is set to 1 only after a successful refresh from the temporary file.
 */
package app.provider

import android.text.TextUtils
import com.caverock.androidsvg.g
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.client.Account2
import com.evernote.client.AccountInfo2
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.everscan.bean.Pronunciation
import io.reactivex.Single
import io.reactivex.internal.operators.single.SingleCreate
import logging2.Logger2
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class TmpPronunciationDBUtil(private val account: Account2) { //context 和 account 都在
    private val context = Evernote.getAppContext()!!

    /**
     * Never signals an error: any exception, including a null path rejected by FileOutputStream,
     * is logged and emitted as false. The stream is copied in 8192-byte chunks, and true is
     * emitted once the copy completes.
     */
    private fun copyPronunciationDb(path: String?): Single<Boolean> {
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(SingleCreate<Boolean> { emitter ->
            try {
                context.resources.openRawResource(R.raw.pronunciation).use { inputStream ->
                FileOutputStream(path).use { fileOutputStream ->
                val buffer = ByteArray(8192)
                var count = 0
                // Assigns the byte count inside the condition and stops when read returns -1 at
                // end of stream.
                while ((inputStream.read(buffer)).also { count = it } > 0) {
                    fileOutputStream.write(buffer, 0, count)
                }
                emitter.onSuccess(true)
                fileOutputStream.close()
                inputStream.close()
                }
                }
            } catch (e: Exception) {
                Logger2.logError("TmpPronunciationDBUtil copyPronunciationDB  e = $e")
                emitter.onSuccess(false)
            }
        })
    }

    /**
     * An empty list does nothing. All rows go into one transaction, so an exception skips
     * setTransactionSuccessful and endTransaction rolls back the whole batch. INSERT OR REPLACE
     * makes a duplicate ID overwrite the existing row.
     */
    private fun insertPronunciations (list: ArrayList<Pronunciation>) {
        if(list.size > 0) {
            val database = account.secondaryDatabase.getWritableDatabase()
            database.beginTransaction()
            try {
                for(pronunciation in list) {
                    val compileStatement = database.compileStatement("INSERT OR REPLACE INTO PRONUNCIATION (ID, NAME, BRITISH, AMERICAN)  VALUES (?,?,?,?)")
                    compileStatement.bindLong(1, pronunciation.id)
                    compileStatement.bindString(2, pronunciation.name)
                    compileStatement.bindLong(3, pronunciation.british.toLong())
                    compileStatement.bindLong(4, pronunciation.american.toLong())
                    compileStatement.executeInsert()
                    compileStatement.clearBindings()
                }
                database.setTransactionSuccessful()
            } catch (e: Exception) {
                return
            } finally {
                database.endTransaction()
            }
        }
    }

    fun updatePronunciations(callback: UpdateCallback) {
        // A flag value of 1 means an earlier refresh finished, so the method reports success
        // without touching any file.
        if(AppPrefs.pronunciationCreated.value.toInt() != 1) {
            try {
                // A null path throws here, and the outer catch reports failure.
                val file = File(getDbPath(account.accountInfo))
                if(file.exists()) {
                    var maxID:Int

                    try {
                        val database = account.secondaryDatabase.readableDatabase
                        val cursor = database.rawQuery("SELECT MAX(ID) FROM PRONUNCIATION", null)
                        // If there is no row, maxID is 0. A value read as 0 becomes -1, and any
                        // other maximum passes through unchanged, so a stored maximum of 500 gives
                        // 500.
                        maxID = cursor.use { if(cursor.moveToNext()) (if( cursor.getInt(0) == 0) -1 else cursor.getInt(0)) else 0 }
                    } catch (e: Exception) {
                        if(file.exists()) {
                            file.delete()
                        }

                        copyPronunciationDb(getDbPath(account.accountInfo)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe({ if (it) callback.onSuccess() else callback.onFailure() }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING)
                        return
                    }

                    val tmpFile = File(getTmpDbPath(account.accountInfo))
                    if(tmpFile.exists()) {
                        tmpFile.delete()
                    }

                    // The copy result passes through ResultCallback, built with this instance and
                    // maxID, on the IO thread. The subscriber then casts the mapped value to
                    // Boolean.
                    copyPronunciationDb(getTmpDbPath(account.accountInfo)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).map(ResultCallback(this, maxID)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe({
                        if(it as Boolean) {
                            Logger2.logDebug("TmpPronunciationDBUtil 批量更新成功")
                            callback.onSuccess()

                            val file = File(getTmpDbPath(account.accountInfo))
                            if(file.exists()) {
                                file.delete()
                            }

                            // Only this path sets the flag. The direct-copy paths leave it unset,
                            // so the next call goes through the existing-file branch.
                            AppPrefs.pronunciationCreated.setValue(1)
                        } else {
                            callback.onFailure()
                        }


                    }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING)
                } else {
                    copyPronunciationDb(getDbPath(account.accountInfo)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe({ if (it) callback.onSuccess() else callback.onFailure() }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING)
                }
            } catch (e: Exception) {
                callback.onFailure()
                Logger2.logDebug("TmpPronunciationDBUtil e = $e")
            }
        } else {
            Logger2.logDebug("TmpPronunciationDBUtil 不需要更新数据库")
            callback.onSuccess()
        }
    }

    interface UpdateCallback {
        fun onSuccess()
        fun onFailure()
    }

    companion object {
        /**
         * Opens the temporary database by absolute path, reads a list from it with g.e and maxId,
         * closes it through use, and then inserts the rows. flag is returned unchanged even if any
         * step throws, so a failed import does not change the reported result.
         */
        fun importPronunciations(dbUtil: TmpPronunciationDBUtil, maxId: Int, flag: Boolean?): Boolean? {
            Logger2.logDebug("TmpPronunciationDBUtil maxID = $maxId")
            try {
                val openOrCreateDatabase = dbUtil.context.openOrCreateDatabase(getTmpDbPath(dbUtil.account.accountInfo), 0, null)
                val list = openOrCreateDatabase.use { g.e(it, maxId) }
                Logger2.logDebug("TmpPronunciationDBUtil size = ${list.size}")
                dbUtil.insertPronunciations(list)
            } catch (e: Exception) {
                Logger2.logDebug("TmpPronunciationDBUtil e = $e")
            }
            return flag
        }

        /**
         * If getUserDir throws, the method returns null. If it returns an empty value, the suffix
         * is skipped and that value is returned unchanged, because the catch does not reset db.
         */
        private fun getTmpDbPath(accountInfo: AccountInfo2): String? {
            var db: String? = null
            try {
                db = AccountUtils.file().getUserDir(accountInfo.accountId, true)
                if (TextUtils.isEmpty(db)) {
                    throw IOException()
                }
                db += "/tmp_pronunciation.db"
            } catch (ex: Exception) {
                //nop
            }
            Logger2.logDebug("TmpPronunciationDBUtil gentTmpDBPath = $db")
            return db
        }
        /**
         * Same rules as getTmpDbPath, but for the main pronunciation.db file.
         */
        private fun getDbPath(accountInfo: AccountInfo2): String? {
            var db: String? = null
            try {
                db = AccountUtils.file().getUserDir(accountInfo.accountId, true)
                if (TextUtils.isEmpty(db)) {
                    throw IOException()
                }
                db += "/pronunciation.db"
            } catch (ex: Exception) {
                //nop
            }
            Logger2.logDebug("TmpPronunciationDBUtil getDBPath = $db")
            return db
        }

    }

}
