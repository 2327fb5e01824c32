/*
 * Reads every library_data row whose active column is 1 from the current account's readable
 * database, builds a list from the cursor through queryMaterials, emits it once and completes. Any
 * exception is logged and replaced by an empty list, so subscribers get onNext then onComplete and
 * never onError.
 */
package com.obnevio.library.database

import com.evernote.util.AccountUtils
import com.obnevio.library.bean.Material
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import logformat.LogFormat
import logging3.Timber as Logger

object ActiveMaterialLoader : ObservableOnSubscribe<java.util.ArrayList<Material>> {

    override fun subscribe(emitter: ObservableEmitter<java.util.ArrayList<Material>>) {
        try {
            val db = AccountUtils.accountManager().account.databaseHelper.readableDatabase
            emitter.onNext(queryMaterials(db.rawQuery("SELECT * FROM library_data  WHERE `active` = 1", null)))
            emitter.onComplete()
        } catch (ex: Exception) {
            if (Logger.isLoggable(4, null)) {
                LogFormat.logWithException("loadAllMaterials catch ex = ", ex, 4, null, null)
            }
            emitter.onNext(arrayListOf())
            emitter.onComplete()
        }
    }
}
