/*
 * When subscribed, removes one favorite by guid from ralverix_favorites and
 * ralverix_favorite_pages in a single transaction, deletes its book directory, then emits true and
 * completes.
 */
package com.obnevio.ralverix.database

import com.evernote.util.AccountUtils
import com.evernote.util.FileUtils2
import com.obnevio.ralverix.util.FavoriteFileStore
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class DeleteFavoriteSubscriber(private val favoriteGuid: String) : ObservableOnSubscribe<Boolean> {

    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        val db = AccountUtils.defaultAccount().databaseHelper.writableDatabase
        db.beginTransaction()
        try {
            db.delete("ralverix_favorites", "guid=?", arrayOf(favoriteGuid))
            db.delete("ralverix_favorite_pages", "guid=?", arrayOf(favoriteGuid))
            // This runs before setTransactionSuccessful, so if it throws, both row deletes are
            // rolled back.
            FileUtils2.deletePath(FavoriteFileStore.getBookDir(favoriteGuid))
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        emitter.onNext(true)
        emitter.onComplete()
    }

}
