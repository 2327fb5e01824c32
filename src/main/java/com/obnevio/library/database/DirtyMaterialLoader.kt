/*
 * Loads the rows whose dirty column is 1 and tags each one with the sync operation it needs,
 * judged from syncTime and active. It then emits the list once and completes. As in
 * ActiveMaterialLoader, a failure emits an empty list rather than an error.
 */
package com.obnevio.library.database

import com.evernote.util.AccountUtils
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.Operation
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import logformat.LogFormat
import logging3.Timber as Logger

object DirtyMaterialLoader : ObservableOnSubscribe<java.util.ArrayList<Material>> {

    override fun subscribe(emitter: ObservableEmitter<java.util.ArrayList<Material>>) {
        try {
            val db = AccountUtils.accountManager().account.databaseHelper.readableDatabase
            val dirtyMaterialList = queryMaterials(db.rawQuery("SELECT * FROM library_data WHERE `dirty` = 1", null))
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "sync-dirty materialList.size = ${dirtyMaterialList.size}")
            }
            // Case choice per material: syncTime 0 and active gives CREATE, any positive syncTime
            // and active gives UPDATE, and a positive syncTime with inactive gives DELETE.
            // syncTime 0 and inactive matches no branch, so operation keeps whatever
            // queryMaterials set.
            for (material in dirtyMaterialList) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "sync-dirty material = $material")
                }
                when {
                    // 创建操作，素材还没有被创建，但是处于可用状态
                    (material.syncTime <= 0 && material.active) -> material.operation = Operation.CREATE
                    // 更新操作，素材已经创建，正常状态下去修改
                    (material.syncTime > 0 && material.active) -> material.operation = Operation.UPDATE
                    // 删除操作，素材已经被创建，并且已经被标记为不可用
                    (material.syncTime > 0 && !material.active) -> material.operation = Operation.DELETE
                }
            }

            emitter.onNext(dirtyMaterialList)
            emitter.onComplete()
        } catch (ex: Exception) {
            if (Logger.isLoggable(4, null)) {
                LogFormat.logWithException("sync-dirty catch ex = ", ex, 4, null, null)
            }
            emitter.onNext(arrayListOf())
            emitter.onComplete()
        }
    }
}
