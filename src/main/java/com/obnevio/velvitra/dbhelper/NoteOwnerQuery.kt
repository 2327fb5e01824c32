/*
 * Emits whether the current user owns the space a note belongs to. The SQL joins co_space_note to
 * co_space on the space guid and reads that space's owner_user_id. The value is then compared with
 * the account's user id. The cursor and owner are written into caller-supplied Ref holders, so the
 * caller can still see them after subscribe.
 */
package com.obnevio.velvitra.dbhelper

import android.database.Cursor
import android.text.TextUtils
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import kotlin.jvm.internal.Ref

class NoteOwnerQuery(private val mCursor: Ref.ObjectRef<Cursor?>, private val repository: VelviTraNoteDao, private val noteGuid: String, private val ownerId: Ref.ObjectRef<String?>): ObservableOnSubscribe<Boolean> {

    override fun subscribe(emitter: ObservableEmitter<Boolean>) {

        try {
            val rawQuery = repository.account.databaseHelper.readableDatabase.rawQuery(
                "SELECT co_space.owner_user_id FROM co_space_note JOIN co_space ON co_space_note.space_id=co_space.guid WHERE co_space_note.guid=?;",
                arrayOf(noteGuid)
            )

            mCursor.element = rawQuery
            rawQuery?.let {
                // If several rows match, the last row's owner wins. With no row, ownerId keeps
                // whatever it held before.
                while (it.moveToNext()) {
                    ownerId.element = it.getString(it.getColumnIndex("owner_user_id"))
                }
            }
        } catch (e: Exception) {
            // ignored; the owner read so far is still compared
        } finally {
            mCursor.element?.close()
        }

        // A null owner never equals the id string, so a note with no linked space gives false.
        emitter.onNext(TextUtils.equals(ownerId.element, repository.account.info().userId().toString()))
        emitter.onComplete()
    }
}
