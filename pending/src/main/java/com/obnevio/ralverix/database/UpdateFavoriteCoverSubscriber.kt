package com.obnevio.ralverix.database

import app.util.CommonUtils
import com.evernote.util.AccountUtils
import fs.u_2
import fs.v_2

class UpdateFavoriteCoverSubscriber(private val newFavoriteCover: String,
                                    private val favoriteGuid: String)
    : v_2<Boolean> {
    override fun subscribe(emitter: u_2<Boolean>) {
        val db = AccountUtils.defaultAccount().databaseHelper.writableDatabase
        val cv = CommonUtils.newContentValues("cover", newFavoriteCover)
        // Unlike rename and time updates, the timestamp here comes from the device clock at write
        // time.
        cv.put("updateTime", System.currentTimeMillis())
        db.beginTransaction()
        // An unknown guid changes no row, but true is still emitted.
        db.update("ralverix_favorites", cv, "guid=?", arrayOf(favoriteGuid))
        db.setTransactionSuccessful()
        db.endTransaction()
        emitter.onNext(true)
        emitter.onComplete()
    }


}
