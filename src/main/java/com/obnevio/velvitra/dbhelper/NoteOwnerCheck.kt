package com.obnevio.velvitra.dbhelper

import android.database.Cursor
import android.text.TextUtils
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import kotlin.jvm.internal.Ref

// Emits whether the current user is the owner recorded for the given guid.
class NoteOwnerCheck(
    private val owner: VelviTraDbHelper,
    private val noteGuid: String,
    private val ownerIdRef: Ref.ObjectRef<String?>,
) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        var cursor: Cursor? = null
        try {
            // Reads owner_user_id from the row whose guid equals noteGuid.
            cursor = owner.account.getProviderHelper().query(
                owner.uri,
                arrayOf("owner_user_id"),
                "guid=?",
                arrayOf(noteGuid),
                null
            )
            if (cursor != null && cursor.moveToNext()) {
                ownerIdRef.element = cursor.getString(cursor.getColumnIndex("owner_user_id"))
            }
        } catch (ex: Exception) {
            // a failed query is checked against the owner id read so far
        } finally {
            cursor?.close()
        }
        // With no row or a failed query, the ref's earlier value is compared. A null id never
        // matches, and the user id is compared as text.
        val isOwner = TextUtils.equals(ownerIdRef.element, owner.account.getInfo().getUserId().toString())
        emitter.onNext(isOwner)
        emitter.onComplete()
    }
}
