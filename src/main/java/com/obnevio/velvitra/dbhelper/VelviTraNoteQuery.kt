/*
 * Loads every note of one notebook into the caller's list and emits that list once, choosing the
 * active or plain notebook query by includeArchived. The cursor lives in the shared ObjectRef and
 * is closed in finally on both success and failure. Exceptions go to onError and skip the
 * emission.
 */
package com.obnevio.velvitra.dbhelper

import android.database.Cursor
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import kotlin.jvm.internal.Ref
import app.note.model.NoteListItem
import app.space.sql.SpaceSqlQueries

/**
 * 查询指定的笔记本里的笔记
 * @param notebookGuid 笔记本的guid
 * @param noteDetailList 笔记信息列表
 * @param cursorHolder 包含游标实例的 ObjectRef。用于在过程结束后正确关闭游标
 */
internal class VelviTraNoteQuery(
    private val includeArchived: Boolean,
    private val cursorHolder: Ref.ObjectRef<Cursor?>,
    private val helper: VelviTraNoteDao,
    private val notebookGuid: String,
    private val noteDetailList: ArrayList<NoteListItem>
) : ObservableOnSubscribe<List<NoteListItem>> {

    override fun subscribe(emitter: ObservableEmitter<List<NoteListItem>>) {
        try {
            if (includeArchived) {
                // Inside this branch includeArchived is true, so the second bound argument is
                // always "1".
                cursorHolder.element = helper.account.databaseHelper.readableDatabase.rawQuery(
                    SpaceSqlQueries.instance.getNotebookNotesActiveQuery(),
                    arrayOf(notebookGuid, if (includeArchived) 1.toString() + "" else 0.toString() + "")
                )
            } else {
                // Only the notebook guid is bound for this query.
                cursorHolder.element = helper.account.databaseHelper.readableDatabase.rawQuery(
                    SpaceSqlQueries.instance.getNotebookNotesQuery(),
                    arrayOf(notebookGuid)
                )
            }
            // A null cursor adds nothing, so the list is emitted unchanged.
            cursorHolder.element?.let {
                while (it.moveToNext()) {
                    noteDetailList.add(
                        NoteListItem.fromNoteCursor(it)
                    )
                }
            }
        } catch (e: Exception) {
            emitter.onError(e)
            return
        } finally {
            cursorHolder.element?.close()
        }
        emitter.onNext(noteDetailList)
        emitter.onComplete()
    }
}
