/*
 * Reads the guid column of every row of the owner's uri, with no filter or order, and emits the
 * list once before completing. An exception partway through keeps the guids already read, and an
 * empty table or null cursor gives an empty list.
 */
package com.obnevio.velvitra.dbhelper

import android.database.Cursor
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

// Emits the guids of all rows in the owner's table.
class NotebookGuidListLoader(
    private val owner: VelviTraDbHelper,
) : ObservableOnSubscribe<List<String>> {
    override fun subscribe(emitter: ObservableEmitter<List<String>>) {
        val notebookGuidList = ArrayList<String>()
        var cursor: Cursor? = null
        try {
            cursor = owner.account.getProviderHelper().query(
                owner.uri,
                arrayOf("guid"),
                null,
                null,
                null
            )
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    notebookGuidList.add(cursor.getString(cursor.getColumnIndex("guid")))
                }
            }
        } catch (ex: Exception) {
            // a failed query still emits what was read so far
        } finally {
            cursor?.close()
        }
        emitter.onNext(notebookGuidList)
        emitter.onComplete()
    }
}
