/*
 * Runs one of two space note queries for a guid on the subscribing thread and appends one
 * NoteListItem per cursor row to the caller's list. It then emits that same list and completes.
 * The cursor is stored in the caller's ObjectRef and closed in finally whatever the outcome. Any
 * exception goes to onError and nothing is emitted.
 */
package com.obnevio.velvitra.dbhelper

import android.database.Cursor
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import kotlin.jvm.internal.Ref
import app.note.model.NoteListItem
import app.space.sql.SpaceSqlQueries

/**
 * 查询指定 guid 对应的笔记
 * @param velviTraNoteDetailList 笔记信息列表
 * @param cursorHolder 包含游标实例的 ObjectRef。用于在过程结束后正确关闭游标
 */
internal class VelviTraNoteDetailQuery(
    private val includeArchived: Boolean,
    private val guid: String,
    private val excludeDeleted: Boolean,
    private val cursorHolder: Ref.ObjectRef<Cursor?>,
    private val helper: VelviTraNoteDao,
    private val velviTraNoteDetailList: ArrayList<NoteListItem>
) : ObservableOnSubscribe<List<NoteListItem>> {

    override fun subscribe(emitter: ObservableEmitter<List<NoteListItem>>) {
        try {
            // excludeDeleted true binds "1" and false binds "0"; the value is passed as a string
            // argument.
            val deleteFlag = if (excludeDeleted) 1 else 0
            val nSql: String
            val selectionArgs: Array<String>
            // The archived variant gets three arguments, the guid then the flag twice, while the
            // other query gets two.
            if (includeArchived) {
                nSql = SpaceSqlQueries.instance.getSpaceActiveNotesQuery()
                selectionArgs = arrayOf(guid, deleteFlag.toString() + "", deleteFlag.toString() + "")
            } else {
                nSql = SpaceSqlQueries.instance.getSpaceNotesQuery()
                selectionArgs = arrayOf(guid, deleteFlag.toString() + "")
            }
            cursorHolder.element = helper.account.databaseHelper.readableDatabase.rawQuery(
                nSql, selectionArgs
            )
            if (cursorHolder.element != null) {
                while (null != cursorHolder.element && cursorHolder.element?.moveToNext() == true) {
                    velviTraNoteDetailList.add(NoteListItem.fromNoteCursor(cursorHolder.element))
                }
            }
        } catch (e: Exception) {
            emitter.onError(e)
            return
        } finally {
            cursorHolder.element?.close()
        }
        // The emitted list is the constructor's list object itself, so items already in it stay
        // ahead of the new rows.
        emitter.onNext(velviTraNoteDetailList)
        emitter.onComplete()
    }
}
