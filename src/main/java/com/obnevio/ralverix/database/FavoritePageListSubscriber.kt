package com.obnevio.ralverix.database

import com.evernote.util.AccountUtils
import com.obnevio.ralverix.bean.FavoritePageBean
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Emits the pages of one favorite that are not marked deleted, in the order they were stored, then
 * completes. A row that fails to read is skipped.
 */
class FavoritePageListSubscriber(private val favoriteGuid: String) :
    ObservableOnSubscribe<ArrayList<FavoritePageBean>> {

    override fun subscribe(emitter: ObservableEmitter<ArrayList<FavoritePageBean>>) {
        val db = AccountUtils.defaultAccount().databaseHelper.readableDatabase
        val pages = ArrayList<FavoritePageBean>()
        val cursor = db.rawQuery(
            "SELECT * from ralverix_favorite_pages WHERE guid=? AND is_delete=0 ORDER BY rowid",
            arrayOf(favoriteGuid)
        )
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                try {
                    val item = FavoritePageBean()
                    item.favoriteGuid = cursor.getString(cursor.getColumnIndex("guid"))
                    item.pageGuid = cursor.getString(cursor.getColumnIndex("page_guid"))
                    item.type = cursor.getInt(cursor.getColumnIndex("page_type"))
                    item.oriPageNumber = cursor.getInt(cursor.getColumnIndex("page_oriPageNumber"))
                    item.degreeRotation = cursor.getInt(cursor.getColumnIndex("rotation_type"))
                    item.isDelete = false
                    pages.add(item)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                cursor.moveToNext()
            }
        }
        cursor.close()
        emitter.onNext(pages)
        emitter.onComplete()
    }
}
