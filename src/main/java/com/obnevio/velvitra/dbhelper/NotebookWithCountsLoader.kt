/*
 * Builds notebook list items for one space from three raw queries: note counts per notebook,
 * member names by user id, then the notebook rows. The first two fill lookup maps that are joined
 * in memory onto each notebook row, so they must be read before the notebook cursor. All three
 * cursors are closed in finally, and any items built before an exception are emitted, followed by
 * completion.
 */
package com.obnevio.velvitra.dbhelper

import android.database.Cursor
import android.text.TextUtils
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import app.note.model.NoteListItem
import app.space.sql.SpaceSqlQueries

// Emits the notebooks of a space with their note counts and the names of the members who created and last updated them.
class NotebookWithCountsLoader(
    private val includeInactive: Boolean,
    private val hasSpaceId: Boolean,
    private val spaceId: String?,
    private val owner: SpaceRepository,
) : ObservableOnSubscribe<List<NoteListItem>> {
    override fun subscribe(emitter: ObservableEmitter<List<NoteListItem>>) {
        val results = ArrayList<NoteListItem>()
        val noteCountMap = HashMap<String, Int>()
        val spaceNameMap = HashMap<String, String>()
        var cursor: Cursor? = null
        var countCursor: Cursor? = null
        var nameCursor: Cursor? = null
        try {
            // The flag is bound as an argument only on the hasSpaceId path; the other path's
            // queries take spaceId alone.
            val activeFlag = if (includeInactive) 1 else 0
            val notebooksSql: String
            val selectionArgs: Array<String?>
            // hasSpaceId selects both the notebook query and the count query, so the two always
            // get the same argument shape.
            if (hasSpaceId) {
                notebooksSql = SpaceSqlQueries.instance.getNotebooksInSpaceActive()
                selectionArgs = arrayOf(spaceId, activeFlag.toString())
                countCursor = owner.account.getDatabaseHelper().getReadableDatabase().rawQuery(
                    SpaceSqlQueries.instance.getNoteCountsByNotebookActive(),
                    arrayOf(spaceId, activeFlag.toString())
                )
            } else {
                notebooksSql = SpaceSqlQueries.instance.getNotebooksInSpace()
                selectionArgs = arrayOf(spaceId)
                countCursor = owner.account.getDatabaseHelper().getReadableDatabase().rawQuery(
                    SpaceSqlQueries.instance.getNoteCountsByNotebook(),
                    arrayOf(spaceId)
                )
            }
            if (countCursor != null) {
                while (countCursor.moveToNext()) {
                    val notebookGuid = countCursor.getString(countCursor.getColumnIndex("space_notebook_guid"))
                    // Rows with a null or empty notebook guid are skipped, since they could not
                    // match a notebook.
                    if (!TextUtils.isEmpty(notebookGuid)) {
                        noteCountMap[notebookGuid] = countCursor.getInt(countCursor.getColumnIndex("notebook_note_count"))
                    }
                }
            }
            nameCursor = owner.account.getDatabaseHelper().getReadableDatabase().rawQuery("SELECT co_space_member.user_id, co_space_member.user_name FROM co_space_member WHERE co_space_member.space_id=?;", arrayOf(spaceId))
            if (nameCursor != null) {
                while (nameCursor.moveToNext()) {
                    val userId = nameCursor.getString(nameCursor.getColumnIndex("user_id"))
                    if (!TextUtils.isEmpty(userId)) {
                        val userName = nameCursor.getString(nameCursor.getColumnIndex("user_name"))
                        // A later row with the same user id overwrites the earlier name.
                        spaceNameMap[userId] = userName
                    }
                }
            }
            cursor = owner.account.getDatabaseHelper().getReadableDatabase().rawQuery(
                notebooksSql,
                selectionArgs
            )
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val noteListItem = NoteListItem.fromNotebookCursor(cursor)
                    val noteCount = noteCountMap[noteListItem.guid]
                    // The count goes into position, and a notebook with no count row gets 0: with
                    // counts {"a"→3}, notebook "b" gets 0.
                    noteListItem.position = noteCount ?: 0
                    // owner gets the creator's name and parentGuid the last updater's name, each
                    // "" when that id is not in the member map.
                    noteListItem.owner = spaceNameMap[noteListItem.createUserId] ?: ""
                    noteListItem.parentGuid = spaceNameMap[noteListItem.updateUserId] ?: ""
                    results.add(noteListItem)
                }
            }
        } catch (ex: Exception) {
            // a failed query still emits what was read so far
        } finally {
            cursor?.close()
            countCursor?.close()
            nameCursor?.close()
        }
        emitter.onNext(results)
        emitter.onComplete()
    }
}
