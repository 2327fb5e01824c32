/*
 * Emits every library_data row with active = 1 as a Material list built by MaterialDao.fromCursor,
 * or an empty list when the query or the mapping throws. The database is obtained outside the try,
 * so a failure there surfaces as an error rather than an empty list. The object holds no state, so
 * one instance serves every subscription.
 */
package com.obnevio.library.database

import android.util.Log
import com.evernote.util.AccountUtils
import com.obnevio.library.bean.Material
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

object LoadActiveMaterials : ObservableOnSubscribe<ArrayList<Material>> {
    override fun subscribe(emitter: ObservableEmitter<ArrayList<Material>>) {
        val tag = MaterialStore.loggerTag

        val database = AccountUtils.accountManager().account.databaseHelper.readableDatabase
        try {
            val sql = "SELECT * FROM library_data  WHERE `active` = 1"
            val cursor = database.rawQuery(sql, null)
            val materialList = MaterialDao.fromCursor(cursor)
            emitter.onNext(materialList)
            emitter.onComplete()
        } catch (ex: Exception) {
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, "loadAllMaterials catch ex = $ex")
            }
            emitter.onNext(ArrayList())
            emitter.onComplete()
        }
    }
}
