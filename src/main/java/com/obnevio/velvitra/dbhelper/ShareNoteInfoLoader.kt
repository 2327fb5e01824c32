/*
 * Joins the space, space-note and notes tables on a note guid and builds a ShareNoteInfo from the
 * first matching row. The result is stored in a caller-supplied ObjectRef, and the ref's content
 * is what gets emitted. Since only a found row assigns the ref, a missing note or failed query
 * emits whatever the caller put there, which may be null.
 */
package com.obnevio.velvitra.dbhelper

import android.database.Cursor
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import kotlin.jvm.internal.Ref
import app.model.notes.ShareNoteInfo

// Emits the sharing details of a space note, or the ref's previous value when it is not found.
class ShareNoteInfoLoader(
    private val owner: VelviTraDbHelper,
    private val noteGuid: String?,
    private val shareNoteInfoRef: Ref.ObjectRef<ShareNoteInfo?>,
) : ObservableOnSubscribe<ShareNoteInfo?> {
    override fun subscribe(emitter: ObservableEmitter<ShareNoteInfo?>) {
        var cursor: Cursor? = null
        try {
            val sql = "SELECT co_space.shardId, co_space.owner_user_id, notes.title AS note_title, notes.guid AS note_guid FROM co_space JOIN co_space_note ON co_space.guid=co_space_note.space_id JOIN notes ON co_space_note.guid=notes.guid WHERE co_space_note.guid=?;"
            cursor = owner.account.getDatabaseHelper().getReadableDatabase().rawQuery(sql, arrayOf(noteGuid))
            // Only the first row is used, and the inner joins mean a note with no space row or no
            // notes row gives no row at all.
            if (cursor != null && cursor.moveToNext()) {
                val shareNoteInfo = ShareNoteInfo()
                shareNoteInfo.setGuid(cursor.getString(cursor.getColumnIndex("note_guid")))
                shareNoteInfo.setOwnerUserId(cursor.getString(cursor.getColumnIndex("owner_user_id")))
                shareNoteInfo.setShardId(cursor.getString(cursor.getColumnIndex("shardId")))
                shareNoteInfo.setTitle(cursor.getString(cursor.getColumnIndex("note_title")))
                shareNoteInfoRef.element = shareNoteInfo
            }
        } catch (ex: Exception) {
            // a failed query emits the value held so far
        } finally {
            cursor?.close()
        }
        emitter.onNext(shareNoteInfoRef.element)
        emitter.onComplete()
    }
}
