/*
 * Reads one column of the first row matching a guid and stores it in the caller-supplied IntRef,
 * then hands that value to ResultEmitter.emit. Because the ref is shared, a missing row or failed
 * query leaves the caller's earlier value in place, and that value is emitted.
 */
package com.obnevio.velvitra.dbhelper

import android.database.Cursor
import com.evernote.eninkcontrol.model.ResultEmitter
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import kotlin.jvm.internal.Ref

// Emits the is_active value of the row with the given guid.
class JoinPermissionLoader(
    private val owner: VelviTraDbHelper,
    private val spaceGuid: String,
    private val joinPermission: Ref.IntRef,
) : ObservableOnSubscribe<Int> {
    override fun subscribe(emitter: ObservableEmitter<Int>) {
        var cursor: Cursor? = null
        try {
            cursor = owner.account.getProviderHelper().query(
                owner.uri,
                arrayOf("is_active"),
                "guid=?",
                arrayOf(spaceGuid),
                null
            )
            // Only the first match is read.
            if (cursor != null && cursor.moveToNext()) {
                joinPermission.element = cursor.getInt(cursor.getColumnIndex("is_active"))
            }
        } catch (ex: Exception) {
            // a failed query emits the value held so far
        } finally {
            cursor?.close()
        }
        ResultEmitter.emit(joinPermission.element, emitter)
    }
}
