/*
 * Joins a notebook to its space with raw SQL, stores the space's owner id in a shared ObjectRef
 * and compares it with the account's user id. The cursor lives in a caller-supplied ref, so
 * finally closes whatever cursor was stored there. A missing row or failed query leaves the owner
 * id at its earlier value.
 */
package com.obnevio.velvitra.dbhelper

import android.database.Cursor
import android.text.TextUtils
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import kotlin.jvm.internal.Ref

// Emits whether the current user owns the space that holds the notebook.
class NotebookOwnerCheck(
    private val cursorRef: Ref.ObjectRef<Cursor?>,
    private val owner: SpaceRepository,
    private val notebookGuid: String,
    private val ownerIdRef: Ref.ObjectRef<String?>,
) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        try {
            val sql = "SELECT co_space.owner_user_id FROM co_space_notebook JOIN co_space ON co_space_notebook.space_id=co_space.guid WHERE co_space_notebook.guid=?;"
            cursorRef.element = owner.account.getDatabaseHelper().getReadableDatabase().rawQuery(sql, arrayOf(notebookGuid))
            if (cursorRef.element != null && cursorRef.element!!.moveToNext()) {
                ownerIdRef.element = cursorRef.element!!.getString(cursorRef.element!!.getColumnIndex("owner_user_id"))
            }
        } catch (ex: Exception) {
            // a failed query is checked against the owner id read so far
        } finally {
            val cursor = cursorRef.element
            cursor?.close()
        }
        // The account id is turned into a non-null string, so a null owner id always gives false.
        val isOwner = TextUtils.equals(ownerIdRef.element, owner.account.getInfo().getUserId().toString())
        emitter.onNext(isOwner)
        emitter.onComplete()
    }
}
