/*
 * Collects the guid and state_mask of every active note in a space and emits them. Rows are
 * appended to a list owned by the caller, and that same list is the emitted value, so entries
 * already in it are kept.
 */
package com.obnevio.velvitra.dbhelper

import android.database.Cursor
import android.text.TextUtils
import kotlin.Pair as Pair2

class NoteStatusLoader(private val spaceId: String?, private val dao: VelviTraNoteDao, private val noteStatus: ArrayList<Pair2<String, Int>>):
        io.reactivex.ObservableOnSubscribe<ArrayList<Pair2<String, Int>>> {
    override fun subscribe(emitter: io.reactivex.ObservableEmitter<ArrayList<Pair2<String, Int>>>) {
        // A null or empty space id skips the query, and the list is emitted as passed in.
        if (!TextUtils.isEmpty(spaceId)) {
            var cursor: Cursor? = null
            try {
                // The active flag is bound as the string "1", so only rows with is_active equal to
                // 1 are returned.
                cursor = dao.account.getDbHelper().readableDatabase.rawQuery("SELECT co_space_note.guid, note"
                        + "s.state_mask FROM co_space_note JOIN notes ON co_space_note.guid=notes.guid WHERE co_sp"
                        + "ace_note.space_id=? AND co_space_note.is_active=?;",
                    arrayOf(spaceId, 1.toString()))

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        val guid = cursor.getString(cursor.getColumnIndex("guid"))
                        val stateMask = cursor.getInt(cursor.getColumnIndex("state_mask"))
                        noteStatus.add(Pair2(guid, stateMask))
                    }
                }
            } catch (e: Exception) {
            } finally {
                cursor?.close()
            }
        }

        // This emits the caller's own list object.
        emitter.onNext(noteStatus)
        emitter.onComplete()
    }
}
