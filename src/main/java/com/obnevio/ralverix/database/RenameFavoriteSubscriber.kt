/*
 * When subscribed, sets a new name and updateTime on the ralverix_favorites row with the given
 * guid inside a transaction, then emits true and completes.
 */
package com.obnevio.ralverix.database

import app.util.CommonUtils
import com.evernote.util.AccountUtils
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class RenameFavoriteSubscriber(
        private val newFavoriteName: String,
        private val updateTime: Long,
        private val favoriteGuid: String
) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        val db = AccountUtils.defaultAccount().databaseHelper.writableDatabase
        val cv = CommonUtils.newContentValues("name", newFavoriteName)
        cv.put("updateTime", updateTime)
        db.beginTransaction()
        try {
            // If no row has this guid, nothing is updated, yet true is still emitted because the
            // updated row count is not checked.
            db.update("ralverix_favorites", cv, "guid=?", arrayOf(favoriteGuid))
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        emitter.onNext(true)
        emitter.onComplete()
    }
}
