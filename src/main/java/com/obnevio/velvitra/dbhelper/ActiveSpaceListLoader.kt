/*
 * Runs one provider query on the owner's uri when subscribed and turns each row into a notebook
 * model, dropping rows that fromCursor rejects. The list is emitted once, then completion, even
 * when the query throws.
 */
package com.obnevio.velvitra.dbhelper

import android.database.Cursor
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import app.model.notes.VelviTraNotebook

// Emits the rows with the given is_active flag, optionally limited to one space, newest update first.
class ActiveSpaceListLoader(
    private val includeInactive: Boolean,
    private val spaceId: String?,
    private val owner: SpaceRepository,
) : ObservableOnSubscribe<ArrayList<VelviTraNotebook>> {
    override fun subscribe(emitter: ObservableEmitter<ArrayList<VelviTraNotebook>>) {
        // true maps to is_active=1 and false to 0, so each call reads rows of one state only.
        val activeFlag = if (includeInactive) 1 else 0
        val results = ArrayList<VelviTraNotebook>()
        var cursor: Cursor? = null
        try {
            val selection: String
            // The args start as the flag alone and are replaced by two entries when spaceId is
            // set, matching the order of the placeholders in selection.
            var selectionArgs: Array<String> = arrayOf(activeFlag.toString())
            if (spaceId != null) {
                selection = "is_active=? AND space_id=?"
                selectionArgs = arrayOf(activeFlag.toString(), spaceId)
            } else {
                selection = "is_active=?"
            }
            cursor = owner.account.getProviderHelper().query(
                owner.uri,
                null,
                selection,
                selectionArgs,
                "update_time DESC"
            )
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val item = VelviTraNotebook.fromCursor(cursor)
                    if (item != null) {
                        results.add(item)
                    }
                }
            }
        } catch (ex: Exception) {
            // a failed query still emits what was read so far
        } finally {
            // Closing here releases the cursor whether the loop ends or throws, before anything is
            // emitted.
            cursor?.close()
        }
        emitter.onNext(results)
        emitter.onComplete()
    }
}
