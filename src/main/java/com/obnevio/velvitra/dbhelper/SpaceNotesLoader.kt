/*
 * Loads the notes of one space with a given active flag, builds a VelviTraNote per row, and emits
 * the caller's list after appending them. Each note carries a total user count worked out in SQL
 * from the note's outer users plus the space's member rows. Errors are swallowed, so the list is
 * always emitted and then completed.
 */
package com.obnevio.velvitra.dbhelper

import android.database.Cursor
import app.model.notes.VelviTraNote
import app.base.util.LocaleUtils

class SpaceNotesLoader(private val dao: VelviTraNoteDao,
                       private val isActive: Boolean,
                       private val spaceId: String?,
                       private val spaceList: ArrayList<VelviTraNote>)
    : io.reactivex.ObservableOnSubscribe<ArrayList<VelviTraNote>> {

    override fun subscribe(emitter: io.reactivex.ObservableEmitter<ArrayList<VelviTraNote>>) {
        // SQLite has no boolean type, so the flag is bound as 0 or 1 in string form.
        val intIsActive = if(isActive) 1 else 0

        var cursor: Cursor? = null
        try {
            // The LEFT JOIN keeps notes in spaces with no members, and COUNT of user_id skips the
            // null that produces, giving 0. GROUP BY guid yields one row per note. For example,
            // outer_user_count 2 with three member rows gives total_user_count 5.
            cursor = dao.account.getDbHelper().readableDatabase.rawQuery(
                    "SELECT *, co_space_note.outer_user_count+COUNT(co_space_member.user_id) AS total_user_count " +
                            "FROM co_space_note LEFT JOIN co_space_member " +
                            "ON co_space_note.space_id=co_space_member.space_id " +
                            "WHERE co_space_note.is_active=? AND co_space_note.space_id=? " +
                            "GROUP BY co_space_note.guid;",
                    arrayOf(intIsActive.toString(), spaceId)
            )
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // has_outer_user and is_active are stored as integers and turned into booleans
                    // with LocaleUtils.toBoolean.
                    val spaceNote = VelviTraNote(
                            cursor.getString(cursor.getColumnIndex(
                                    "guid")),
                            cursor.getString(cursor.getColumnIndex(
                                    "space_notebook_guid")),
                            cursor.getString(cursor.getColumnIndex(
                                    "space_id")),
                            LocaleUtils.toBoolean(cursor.getInt(cursor.getColumnIndex(
                                    "has_outer_user"))),
                            cursor.getInt(cursor.getColumnIndex(
                                    "total_user_count")),
                            LocaleUtils.toBoolean(cursor.getInt(cursor.getColumnIndex(
                                    "is_active")))
                    )
                    // Notes are appended, so existing entries in the caller's list remain.
                    spaceList.add(spaceNote)
                }
            }
        } catch (e: Exception) {
        } finally {
            cursor?.close()
        }

        emitter.onNext(spaceList)
        emitter.onComplete()
    }
}
