/*
 * Looks up one member's role in one space through the provider and emits it as a single value,
 * then completes. -1 stands for a null cursor, no matching row or a failed query.
 */
package com.obnevio.velvitra.dbhelper

import android.database.Cursor
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class MemberRoleQuery(private val repository: MemberRepository,private val spaceId: String,private val userId: String): ObservableOnSubscribe<Int> {

    override fun subscribe(emitter: ObservableEmitter<Int>) {
        var role = -1
        var cursor: Cursor? = null
        try {
            cursor = repository.account.provider().query(
                repository.uri, arrayOf("role"), "space_id=? AND user_id=?", arrayOf(spaceId, userId), null
            )
            // Only the first matching row is read. Any further rows for the same pair are ignored.
            if (cursor != null && cursor!!.moveToNext()) {
                role = cursor!!.getInt(cursor!!.getColumnIndex("role"))
            }
        } catch (e: java.lang.Exception) {
            // ignored; the role read so far is still emitted
        } finally {
            cursor?.close()
        }
        emitter.onNext(role)
        emitter.onComplete()
    }
}
