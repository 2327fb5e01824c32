/*
 * Looks up a user's role in the space that holds a given note and emits it as a (role, space id)
 * pair. The result is written into a shared Ref supplied by the caller, so the caller can read it
 * after subscription as well as from the emission.
 */
package com.obnevio.velvitra.dbhelper

import android.database.Cursor
import kotlin.jvm.internal.Ref
import kotlin.Pair as Pair2

class MemberRoleLoader(private val dao: VelviTraNoteDao,
                       private val noteGuid: String,
                       private val userId: String?,
                       private val roleAndSpaceId: Ref.ObjectRef<Pair2<Int, String>>)
    : io.reactivex.ObservableOnSubscribe<Pair2<Int, String>> {

    override fun subscribe(emitter: io.reactivex.ObservableEmitter<Pair2<Int, String>>) {

        var cursor: Cursor? = null
        try {
            // The joins go from member to space to space note, so a row exists only if the note
            // belongs to a space where this user is a member.
            cursor = dao.account.getDbHelper().readableDatabase.rawQuery("SELECT co_space_member.role, " +
                    "co_space_member.space_id FROM co_space_member JOIN co_space ON co_space_member.space_id=co_space.guid " +
                    "JOIN co_space_note ON co_space.guid=co_space_note.space_id " +
                    "WHERE co_space_note.guid=? AND co_space_member.user_id=?;",
                    arrayOf(noteGuid, userId)
            )

            // Only the first matching row is read.
            if (cursor != null && cursor.moveToNext()) {
                roleAndSpaceId.element = Pair2(cursor.getInt(cursor.getColumnIndex("role")),
                        cursor.getString(cursor.getColumnIndex("space_id")))
            }
        } catch (e: Exception) {
        } finally {
            cursor?.close()
        }

        // If no row matched or the query failed, the emitted value is whatever the Ref held
        // before, because exceptions are swallowed above.
        emitter.onNext(roleAndSpaceId.element)
        emitter.onComplete()
    }
}
