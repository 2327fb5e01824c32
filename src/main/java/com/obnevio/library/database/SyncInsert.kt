/*
 * Applies a material received from sync to library_data and emits true when a row was written.
 * When no local row has its guid, the material is inserted as given. When a row exists, it is
 * overwritten with dirty cleared, but only if the incoming updateTime is later than the stored
 * update_time. Any exception gives false, so the Observable never errors.
 */
package com.obnevio.library.database

import android.text.TextUtils
import android.util.Log
import com.evernote.util.AccountUtils
import com.obnevio.library.bean.Material
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import extensions.toBoolean

class SyncInsert(private val material: Material) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        val tag = MaterialStore.loggerTag

        try {
            // This stays empty when no row is found. A null guid read from a row is also empty to
            // TextUtils.isEmpty, so both cases lead to an insert.
            var localMaterialId: String? = ""
            var localUpdateTime = 0L

            // 从本地数据库查询
            val database = AccountUtils.accountManager().account.databaseHelper.readableDatabase
            val sql = "SELECT * FROM library_data WHERE `guid` = ?"
            database.rawQuery(sql, arrayOf(material.materialId))?.use {
                if (it.moveToFirst()) {
                    localMaterialId = it.getString(it.getColumnIndexOrThrow("guid"))
                    localUpdateTime = it.getLong(it.getColumnIndexOrThrow("update_time"))
                }
            }

            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, "sync-insert localMaterialId = $localMaterialId")
            }
            val writableDatabase = AccountUtils.accountManager().account.databaseHelper.writableDatabase
            writableDatabase.beginTransaction()

            var result = false
            try {
                if (TextUtils.isEmpty(localMaterialId)) {
                    // 本地没有该素材，执行插入操作
                    val insertedRowId = MaterialDao.insert(writableDatabase, material)
                    if (Log.isLoggable(tag, Log.INFO)) {
                        Log.i(tag, "sync-insert materialId = ${material.materialId}, insertedRowId = $insertedRowId")
                    }
                    result = insertedRowId > -1
                } else if (material.updateTime > localUpdateTime) {
                    // 素材在服务端有更新，执行更新操作
                    material.dirty = 0.toBoolean()
                    // Reached only for a newer incoming copy: a local update_time of 1000 with an
                    // incoming 1200 updates the row, while 1000 against 1000 writes nothing and
                    // leaves result false. Clearing dirty before MaterialDao.update marks this
                    // copy as synced and not as a local change.
                    val updateCount = MaterialDao.update(writableDatabase, material)
                    if (Log.isLoggable(tag, Log.INFO)) {
                        Log.i(tag, "sync-insert materialId = ${material.materialId}, updateCount = $updateCount")
                    }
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
                Log.i(tag, "syncInsert catch ex = $ex")
            }
            emitter.onNext(false)
            emitter.onComplete()
        }
    }

}
