/*
 * When subscribed, stores one FavoriteInfo as a ralverix_favorites row in a transaction, replacing
 * any row it collides with, then emits true and completes. If guid is empty, nothing is written,
 * but true is still emitted.
 */
package com.obnevio.ralverix.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import com.evernote.util.AccountUtils
import com.obnevio.ralverix.bean.FavoriteInfo
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class InsertFavoriteSubscriber(private val info: FavoriteInfo) : ObservableOnSubscribe<Boolean> {

    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        if (!TextUtils.isEmpty(info.guid)) {
            val db = AccountUtils.defaultAccount().databaseHelper.writableDatabase
            db.beginTransaction()
            try {
            val cv = ContentValues()
            // An empty name, metaHash or cover is left out of the values instead of being stored
            // as empty text, so the inserted row takes those columns' defaults.
            if (!TextUtils.isEmpty(info.name)) {
                cv.put("name", info.name)
            }
            if (!TextUtils.isEmpty(info.guid)) {
                cv.put("guid", info.guid)
            }

            if (!TextUtils.isEmpty(info.metaHash)) {
                cv.put("metaHash", info.metaHash)
            }
            // The two times and need_sync_meta are always written, even when they are zero.
            cv.put("sortOperationTime", info.sortOperationTime)
            cv.put("updateTime", info.updateTime)
            cv.put("need_sync_meta", info.needSyncMeta)
            if (!TextUtils.isEmpty(info.cover)) {
                cv.put("cover", info.cover)
            }
            // With CONFLICT_REPLACE, re-inserting the same favorite overwrites the earlier row
            // instead of failing on the unique key.
            db.insertWithOnConflict("ralverix_favorites", null, cv, SQLiteDatabase.CONFLICT_REPLACE)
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
