/*
 * Searches one space's active entries in co_space_note for titles containing a keyword, and emits
 * the matches as one list. On subscribe it runs a raw SQL join with notes filtered by space_id,
 * appends each row to the caller's noteList, closes the cursor, then emits that list once and
 * completes. The cursor lives in the caller's Ref, and the Suppress permits referencing
 * kotlin.jvm.internal.Ref.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.obnevio.velvitra.dbhelper

import android.database.Cursor
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import kotlin.jvm.internal.Ref
import app.model.notes.NoteSearchInfo

class SpaceNoteQuery(private val cursorRef: Ref.ObjectRef<Cursor?>, private val dbHelper: VelviTraNoteDao, private val keyword: String?, private val spaceId: String?, private val noteList: ArrayList<NoteSearchInfo>) : ObservableOnSubscribe<ArrayList<NoteSearchInfo>> {
    override fun subscribe(emitter: ObservableEmitter<ArrayList<NoteSearchInfo>>) {
        try {
            // The keyword is wrapped in % on both ends for a substring match, with is_active bound
            // as "1" and spaceId as the third argument.
            cursorRef.element = dbHelper.account.database.readableDatabase.rawQuery("SELECT co_space_note.guid, notes.title FROM co_space_note JOIN notes ON co_space_note.guid=notes.guid WHERE notes.title LIKE ? AND co_space_note.is_active=? AND co_space_note.space_id=?;", arrayOf("%$keyword%", "1", spaceId))

            cursorRef.element?.let { cursor ->
                while (cursor.moveToNext()) {
                    // Matches are appended after any entries noteList already holds.
                    noteList.add(NoteSearchInfo(cursor.getString(cursor.getColumnIndex("guid")), cursor.getString(cursor.getColumnIndex("title"))))
                }
            }
        } catch (e: Exception) {
            // 查询失败时返回已收集的结果
        } finally {
            // The cursor is closed whether or not the query threw; the Ref still refers to it
            // afterward.
            cursorRef.element?.apply { close() }
        }
        // Emission follows the finally, so a failed query still completes the stream, possibly
        // with an empty list.
        emitter.onNext(noteList)
        emitter.onComplete()
    }

}
