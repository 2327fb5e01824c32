package com.obnevio.ralverix.database

import android.content.ContentValues
import com.evernote.util.AccountUtils
import fs.u_2
import fs.v_2

class UpdateFavoriteTimeSubscriber(private val updateTime: Long
                                   ,private val favoriteGuid: String) :v_2<Boolean>  {
    override fun subscribe(emitter: u_2<Boolean>) {
        val db = AccountUtils.defaultAccount().databaseHelper.writableDatabase
        val cv = ContentValues()
        cv.put("updateTime", updateTime)
        db.beginTransaction()
        // If no row has this guid nothing changes, but true is still emitted.
        db.update("ralverix_favorites", cv, "guid=?", arrayOf(favoriteGuid))
        db.setTransactionSuccessful()
        db.endTransaction()
        emitter.onNext(true)
        emitter.onComplete()
    }
}
