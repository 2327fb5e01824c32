/*
 * Computes a note's total user count as its outer user count plus the member rows of its space,
 * and stores it in a caller-supplied IntRef. The stored value is emitted through
 * ResultEmitter.emit. Errors go to onError here, and nothing is emitted after them.
 */
package com.obnevio.velvitra.dbhelper

import android.database.Cursor
import com.evernote.eninkcontrol.model.ResultEmitter
import kotlin.jvm.internal.Ref

/**
 * 读取total user count
 *
 */
class TotalUserCountLoader(private val dao: VelviTraNoteDao,
                           private val noteGuid: String,
                           private val totalUserCount: Ref.IntRef):
        io.reactivex.ObservableOnSubscribe<Int> {

    override fun subscribe(emitter: io.reactivex.ObservableEmitter<Int>) {
        var cursor: Cursor? = null
        try {
            // The LEFT JOIN with COUNT of user_id gives 0 members when the space has none; for
            // example, outer_user_count 1 and four members yield 5.
            cursor = dao.account.getDbHelper().readableDatabase.rawQuery("SELECT co_space_note.outer_user_count+COUNT(co_space_member.user_id) AS " +
                    "total_user_count FROM co_space_note LEFT JOIN co_space_member " +
                    "ON co_space_note.space_id=co_space_member.space_id " +
                    "WHERE co_space_note.guid=? GROUP BY co_space_note.guid;",
                    arrayOf(noteGuid)
            )

            // With no matching row the IntRef keeps its previous value.
            if (cursor != null && cursor.moveToNext()) {
                totalUserCount.element = cursor.getInt(cursor
                        .getColumnIndex("total_user_count"))
            }
        } catch (e: Exception) {
            // The finally block still closes the cursor before the return finishes.
            emitter.onError(e)
            return
        } finally {
            cursor?.close()
        }

        ResultEmitter.emit(totalUserCount.element, emitter)
    }
}
