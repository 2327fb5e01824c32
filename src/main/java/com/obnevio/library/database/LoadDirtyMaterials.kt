/*
 * Loads every library_data row with dirty = 1 and tags each Material with the sync Operation that
 * its state implies, then emits the list for the sync step. Any exception yields an empty list
 * instead.
 */
package com.obnevio.library.database

import android.util.Log
import com.evernote.util.AccountUtils
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.Operation
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

object LoadDirtyMaterials : ObservableOnSubscribe<List<Material>> {
    override fun subscribe(emitter: ObservableEmitter<List<Material>>) {
        val tag = MaterialStore.loggerTag

        try {
            val database = AccountUtils.accountManager().account.databaseHelper.readableDatabase
            val sql = "SELECT * FROM library_data WHERE `dirty` = 1"
            val cursor = database.rawQuery(sql, null)
            val materialList = MaterialDao.fromCursor(cursor)

            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, "sync-dirty materialList.size = ${materialList.size}")
            }

            for (material in materialList) {
                if (Log.isLoggable(tag, Log.INFO)) {
                    Log.i(tag, "sync-dirty materialId = ${material.materialId}, " +
                            "createTime = ${material.createTime}, updateTime = ${material.updateTime}, " +
                            "clientUpdateTime = ${material.clientUpdateTime}, syncTime = ${material.syncTime}")
                }

                // 判断操作的类型
                material.apply {
                    // A syncTime above 0 means the row has been synced before, so an active row
                    // becomes UPDATE and an inactive one DELETE, while an active row that was
                    // never synced becomes CREATE. An inactive row that was never synced, such as
                    // syncTime 0 with active false, matches no branch and keeps whatever operation
                    // fromCursor left.
                    if (syncTime <= 0 && active) {
                        operation = Operation.CREATE
                    } else if (syncTime > 0 && active) {
                        operation = Operation.UPDATE
                    } else if (syncTime > 0 && !active) {
                        operation = Operation.DELETE
                    }
                }
            }

            emitter.onNext(materialList)
            emitter.onComplete()
        } catch (ex: Exception) {
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, "sync-dirty catch ex = ${ex}")
            }
            emitter.onNext(ArrayList())
            emitter.onComplete()
        }
    }
}
