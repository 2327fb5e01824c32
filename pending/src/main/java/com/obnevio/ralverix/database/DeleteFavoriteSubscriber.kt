package com.obnevio.ralverix.database

import com.evernote.util.AccountUtils
import com.evernote.util.FileUtils3
import com.obnevio.ralverix.util.FavoriteFileStore
import fs.u_2
import fs.v_2

class DeleteFavoriteSubscriber(private val favoriteGuid: String) : v_2<Boolean> {

    override fun subscribe(emitter: u_2<Boolean>) {
        val db = AccountUtils.defaultAccount().databaseHelper.writableDatabase
        db.beginTransaction()
        db.delete("ralverix_favorites", "guid=?", arrayOf(favoriteGuid))
        // Pages carry their favorite's guid in the guid column, so both tables are cleared
        // together.
        db.delete("ralverix_favorite_pages", "guid=?", arrayOf(favoriteGuid))
        // File deletion does not take part in the database transaction.
        FileUtils3.deletePath(FavoriteFileStore.getBookDir(favoriteGuid))
        db.setTransactionSuccessful()
        db.endTransaction()
        emitter.onNext(true)
        emitter.onComplete()
    }

}
