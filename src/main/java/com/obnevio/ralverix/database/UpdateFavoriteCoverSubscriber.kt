/*
 * When subscribed, sets the cover of the favorite with the given guid and stamps updateTime with
 * the current clock, in one transaction, then emits true and completes.
 */
package com.obnevio.ralverix.database

import app.util.CommonUtils
import com.evernote.util.AccountUtils
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class UpdateFavoriteCoverSubscriber(private val newFavoriteCover: String,
                                    private val favoriteGuid: String)
    : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        val db = AccountUtils.defaultAccount().databaseHelper.writableDatabase
        val cv = CommonUtils.newContentValues("cover", newFavoriteCover)
        // Unlike the rename and time updates, the time is read here in epoch milliseconds instead
        // of being passed in.
        cv.put("updateTime", System.currentTimeMillis())
        db.beginTransaction()
        try {
            db.update("ralverix_favorites", cv, "guid=?", arrayOf(favoriteGuid))
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        emitter.onNext(true)
        emitter.onComplete()
    }


}
