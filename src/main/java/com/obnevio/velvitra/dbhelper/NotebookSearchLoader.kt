package com.obnevio.velvitra.dbhelper

import android.database.Cursor
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import app.model.notes.NotebookSearchInfo

// Adds the active notebooks of a space whose name contains the keyword to the list and emits it.
class NotebookSearchLoader(
    private val owner: SpaceRepository,
    private val spaceId: String?,
    private val keyword: String?,
    private val notebookList: ArrayList<NotebookSearchInfo>,
) : ObservableOnSubscribe<ArrayList<NotebookSearchInfo>> {
    override fun subscribe(emitter: ObservableEmitter<ArrayList<NotebookSearchInfo>>) {
        var cursor: Cursor? = null
        try {
            cursor = owner.account.getProviderHelper().query(
                owner.uri,
                arrayOf("guid", "name"),
                "space_id=? AND is_active=? AND name LIKE ?",
                arrayOf(spaceId, "1", "%$keyword%"),
                null
            )
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Rows are appended to the caller's list, so earlier entries stay and that
                    // same list is emitted.
                    notebookList.add(NotebookSearchInfo(cursor.getString(cursor.getColumnIndex("guid")), cursor.getString(cursor.getColumnIndex("name"))))
                }
            }
        } catch (ex: Exception) {
            // a failed query still emits what was read so far
        } finally {
            cursor?.close()
        }
        emitter.onNext(notebookList)
        emitter.onComplete()
    }
}
