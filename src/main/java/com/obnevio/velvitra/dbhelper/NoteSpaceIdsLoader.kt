/*
 * Reads a note's space id and space notebook guid through the account's notes provider and emits
 * them as a pair. It emits one value and completes, with no error path.
 */
package com.obnevio.velvitra.dbhelper

import android.database.Cursor
import kotlin.Pair as Pair2

class NoteSpaceIdsLoader(private val dao: VelviTraNoteDao, private val noteGuid: String?)
    : io.reactivex.ObservableOnSubscribe<Pair2<String, String>> {

    override fun subscribe(emitter: io.reactivex.ObservableEmitter<Pair2<String, String>>) {
        // This empty pair is emitted unchanged when no row matches or the query throws.
        var result = Pair2("", "")

        var cursor: Cursor? = null
        try {
            // The query selects two columns at dao.uri, filtered on the note guid.
            cursor = dao.account.notesProvider.query(
                    dao.uri,
                    arrayOf("space_id", "space_notebook_guid"),
                    "guid=?",
                    arrayOf(noteGuid),
                    null
            )

            // Only the first row is used; a null column value from the cursor would go into the
            // pair as is.
            if (cursor != null && cursor.moveToNext()) {
                result = Pair2(
                        cursor.getString(cursor.getColumnIndex("space_id")),
                        cursor.getString(cursor.getColumnIndex("space_notebook_guid"))
                )
            }
        } catch (e: Exception) {
        } finally {
            cursor?.close()
        }

        emitter.onNext(result)
        emitter.onComplete()
    }
}
