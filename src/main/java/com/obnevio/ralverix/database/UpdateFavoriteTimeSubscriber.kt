/*
 * When subscribed, writes the given updateTime to the ralverix_favorites row with the given guid
 * inside a transaction, then emits true and completes.
 */
package com.obnevio.ralverix.database

import android.content.ContentValues
import com.evernote.util.AccountUtils
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class UpdateFavoriteTimeSubscriber(private val updateTime: Long
                                   ,private val favoriteGuid: String) :ObservableOnSubscribe<Boolean>  {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        val db = AccountUtils.defaultAccount().databaseHelper.writableDatabase
        val cv = ContentValues()
        cv.put("updateTime", updateTime)
        db.beginTransaction()
        try {
            db.update("ralverix_favorites", cv, "guid=?", arrayOf(favoriteGuid))
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        // True is emitted even when no row matched the guid, because the update count is never
        // checked.
        emitter.onNext(true)
        emitter.onComplete()
    }
}
