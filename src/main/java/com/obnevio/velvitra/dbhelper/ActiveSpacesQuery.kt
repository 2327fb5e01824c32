/*
 * Reads the spaces whose is_active column matches the flag from the account's content provider and
 * emits them as one list, then completes. Everything runs synchronously when subscribed, and the
 * cursor is closed in finally before anything is emitted.
 */
package com.obnevio.velvitra.dbhelper

import android.database.Cursor
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import app.model.notes.VelviTra

class ActiveSpacesQuery(private val repository: VelviTraDbHelper, private val isActive: Boolean): ObservableOnSubscribe<List<VelviTra>> {
    override fun subscribe(emitter: ObservableEmitter<List<VelviTra>>) {

        // The column stores the flag as an integer, so true becomes the selection argument "1" and
        // false becomes "0".
        val activeInt = if (isActive) 1 else 0
        val activeSpaceList: MutableList<VelviTra> = ArrayList()
        var cursor: Cursor? = null

        try {
            // Newest update_time comes first. Rows that VelviTra.fromCursor maps to null are
            // skipped.
            cursor = repository.account.provider().query(
                repository.uri,
                null,
                "is_active=?",
                arrayOf(activeInt.toString()),
                "update_time DESC"
            )

            if (cursor != null) {

                while (cursor!!.moveToNext()) {

                    VelviTra.fromCursor(cursor)?.let {
                        activeSpaceList.add(it)
                    }
                }
            }
        } catch (e: Exception) {
            // ignored; the spaces read so far are still emitted
        } finally {
            cursor?.close()
        }

        // An empty list is still emitted when the cursor is null or no row matches.
        emitter.onNext(activeSpaceList)
        emitter.onComplete()
    }
}
