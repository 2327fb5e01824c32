package com.obnevio.ralverix.database

import app.util.CommonUtils
import com.evernote.util.AccountUtils
import fs.u_2
import fs.v_2

class RenameFavoriteSubscriber(
        private val newFavoriteName: String,
        private val updateTime: Long,
        private val favoriteGuid: String
) : v_2<Boolean> {
    override fun subscribe(emitter: u_2<Boolean>) {
        val db = AccountUtils.defaultAccount().databaseHelper.writableDatabase
        // The rename also sets updateTime, using the caller's value rather than the clock.
        val cv = CommonUtils.newContentValues("name", newFavoriteName)
        cv.put("updateTime", updateTime)
        db.beginTransaction()
        // An unknown guid updates nothing; true is emitted regardless.
        db.update("ralverix_favorites", cv, "guid=?", arrayOf(favoriteGuid))
        db.setTransactionSuccessful()
        db.endTransaction()
        emitter.onNext(true)
        emitter.onComplete()
    }
}
