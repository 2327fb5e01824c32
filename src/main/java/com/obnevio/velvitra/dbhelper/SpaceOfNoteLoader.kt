/*
 * Finds the space a note belongs to and emits its guid and name as a pair. A null note guid, no
 * match, or a query error all emit an empty pair, and the stream then completes.
 */
package com.obnevio.velvitra.dbhelper

import android.database.Cursor
import kotlin.Pair as Pair2

/**
 * 获取笔记所属的空间
 *
 */
class SpaceOfNoteLoader(private val noteGuid: String?,dao: VelviTraNoteDao):
        io.reactivex.ObservableOnSubscribe<Pair2<String, String>> {
    private val dao = dao

    override fun subscribe(emitter: io.reactivex.ObservableEmitter<Pair2<String, String>>) {
        var result = Pair2("", "")

        // A null guid skips the database entirely.
        if (noteGuid != null) {
            var cursor: Cursor? = null
            try {
                // The join keeps only space notes whose space row exists, so an orphaned space
                // note gives no result.
                cursor = dao.account.getDbHelper().readableDatabase.rawQuery("SELECT co_space.guid, co_space.name FROM co_space_note JOIN co_space "
                        + "ON co_space_note.space_id=co_space.guid WHERE co_space_note.guid=?",
                        arrayOf(noteGuid))

                // Only the first row is read.
                if (cursor != null && cursor.moveToNext()) {
                    result = Pair2(
                            cursor.getString(cursor.getColumnIndex("guid")),
                            cursor.getString(cursor.getColumnIndex("name"))
                    )
                }
            } catch (e: Exception) {
            } finally {
                cursor?.close()
            }
        }

        emitter.onNext(result)
        emitter.onComplete()
    }
}
