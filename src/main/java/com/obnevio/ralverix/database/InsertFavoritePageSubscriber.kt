/*
 * When subscribed, writes one FavoritePageBean as a ralverix_favorite_pages row in a transaction,
 * replacing any row it collides with, then emits true and completes. If favoriteGuid is empty,
 * nothing is written, but true is still emitted.
 */
package com.obnevio.ralverix.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import com.evernote.util.AccountUtils
import com.obnevio.ralverix.bean.FavoritePageBean
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class InsertFavoritePageSubscriber(private val bean: FavoritePageBean)
    : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        if (!TextUtils.isEmpty(bean.favoriteGuid)) {
            val db = AccountUtils.defaultAccount().databaseHelper.writableDatabase
            db.beginTransaction()
            try {
            val cv = ContentValues()
            if (!TextUtils.isEmpty(bean.favoriteGuid)) {
                cv.put("guid", bean.favoriteGuid)
            }
            if (!TextUtils.isEmpty(bean.pageGuid)) {
                cv.put("page_guid", bean.pageGuid)
            }
            // A type of -1 means no type, so page_type is left out of the values and the inserted
            // row takes the column default.
            if (bean.type != -1) {
                cv.put("page_type", bean.type)
            }
            cv.put("page_oriPageNumber", bean.oriPageNumber)
            // isDelete is stored as 1 or 0. OfflineFetchSubscriber reads it back as an Int and
            // turns it into a Boolean.
            cv.put("is_delete", if (bean.isDelete) 1 else 0)
            // With CONFLICT_REPLACE, a row that collides on a unique key is replaced instead of
            // making the insert fail.
            db.insertWithOnConflict("ralverix_favorite_pages", null, cv, SQLiteDatabase.CONFLICT_REPLACE)
            cv.clear()
            db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }
        emitter.onNext(true)
        emitter.onComplete()
    }
}
