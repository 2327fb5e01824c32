/*
 * Emits the Materials whose guid equals materialId, or an empty list when the query throws. A
 * missing id also gives an empty list, so a caller that indexes [0], such as
 * MaterialStore.loadSuspendMaterial, fails in both cases. The database is fetched before the try,
 * so a failure there becomes an Observable error.
 */
package com.obnevio.library.database

import android.util.Log
import com.evernote.util.AccountUtils
import com.obnevio.library.bean.Material
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class LoadMaterialById(private val materialId: String) : ObservableOnSubscribe<ArrayList<Material>> {
    override fun subscribe(emitter: ObservableEmitter<ArrayList<Material>>) {
        val tag = MaterialStore.loggerTag

        val database = AccountUtils.accountManager().account.databaseHelper.readableDatabase
        try {
            val sql = "SELECT * FROM library_data WHERE `guid` = ?"
            val cursor = database.rawQuery(sql, arrayOf(materialId))
            val materialList = MaterialDao.fromCursor(cursor)
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, "loadMaterial materialList.size ${materialList.size}")
            }
            emitter.onNext(materialList)
            emitter.onComplete()
        } catch (ex: Exception) {
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, "loadMaterial catch ex = $ex")
            }
            emitter.onNext(ArrayList())
            emitter.onComplete()
        }
    }
}
