/*
 * Makes the same decision as SyncInsert: insert when no local row has the guid, and otherwise
 * overwrite with dirty cleared only when the incoming updateTime is newer, emitting whether a row
 * was written. Unlike SyncInsert, an exception is passed on through onError, and
 * MaterialStore.syncUpdate then turns it into false.
 */
package com.obnevio.library.database

import android.text.TextUtils
import android.util.Log
import com.evernote.util.AccountUtils
import com.obnevio.library.bean.Material
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import extensions.toBoolean

class SyncUpdate(private val material: Material) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        val tag = MaterialStore.loggerTag

        try {
            // 查询本地素材信息
            var localMaterialId: String? = ""
            var localUpdateTime = 0L
            val database = AccountUtils.accountManager().account.databaseHelper.readableDatabase
            val sql = "SELECT * FROM library_data WHERE `guid` = ?"
            // Only the first row with this guid is read. Without a row, both locals keep their
            // initial values and the insert branch is taken.
            database.rawQuery(sql, arrayOf(material.materialId))?.use {
                if (it.moveToFirst()) {
                    localMaterialId = it.getString(it.getColumnIndexOrThrow("guid"))
                    localUpdateTime = it.getLong(it.getColumnIndexOrThrow("update_time"))
                }
            }

            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, "sync-update localMaterialId = ${localMaterialId}")
            }

            val writableDatabase = AccountUtils.accountManager().account.databaseHelper.writableDatabase
            writableDatabase.beginTransaction()
            var result = false
            try {
            if (TextUtils.isEmpty(localMaterialId)) {
                // 执行插入操作
                val insertedRowId = MaterialDao.insert(writableDatabase, material)
                if (Log.isLoggable(tag, Log.INFO)) {
                    Log.i(tag, "sync-update materialId = ${material.materialId}, insertedRowId = $insertedRowId")
                }
                // A row id of -1 gives false, and any other id counts as written.
                result = insertedRowId > -1
            } else if (material.updateTime > localUpdateTime) {
                // 执行更新数据操作
                material.dirty = 0.toBoolean()
                val updateCount = MaterialDao.update(writableDatabase, material)
                if (Log.isLoggable(tag, Log.INFO)) {
                    Log.i(tag, "sync-update materialId = ${material.materialId}, updateCount = $updateCount")
                }
                // An update count of 0 gives false, even though the transaction is still
                // committed.
                result = updateCount > 0
            }

            writableDatabase.setTransactionSuccessful()
            } finally {
            writableDatabase.endTransaction()
            }

            emitter.onNext(result)
            emitter.onComplete()
        } catch (ex: Exception) {
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, "syncUpdate catch ex = $ex")
            }
            // After disposal no subscriber receives onError, and RxJava would route the error to
            // its global RxJavaPlugins handler, so the error is dropped here instead.
            if (!emitter.isDisposed) {
                emitter.onError(ex)
            }
        }
    }
}
