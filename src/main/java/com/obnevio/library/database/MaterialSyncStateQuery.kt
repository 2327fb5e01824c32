/*
 * Emits true only when the first library_data row whose guid equals the material's has sync_state
 * equal to SyncState.UN_SYNC.id. A missing row, a null cursor or any exception gives false, so
 * false covers both a row in another state and a lookup that found nothing or failed.
 */
package com.obnevio.library.database

import android.util.Log
import com.evernote.util.AccountUtils
import com.obnevio.library.bean.Material
import com.obnevio.library.types.SyncState
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class MaterialSyncStateQuery(private val material: Material) : ObservableOnSubscribe<Boolean> {

    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        val tag = MaterialStore.loggerTag

        try {
            val database = AccountUtils.accountManager().account.databaseHelper.readableDatabase
            val sql = "SELECT * FROM library_data WHERE `guid` = ?"
            val cursor = database.rawQuery(sql, arrayOf(material.materialId))
            val unSync = cursor?.use {
                // Only the first row is read, and any further rows with the same guid are ignored.
                if (it.moveToFirst()) {
                    it.getInt(it.getColumnIndexOrThrow("sync_state")) == SyncState.UN_SYNC.id
                } else {
                    false
                }
            } ?: false

            emitter.onNext(unSync)
            emitter.onComplete()
        } catch (ex: Exception) {
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, "getSyncState catch ex = ${ex}")
            }
            emitter.onNext(false)
            emitter.onComplete()
        }
    }

}
