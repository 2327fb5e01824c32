/*
 * Looks up one space's name by guid through the provider and emits it, then completes. The result
 * is written into a caller-supplied Ref, so the caller can read it afterwards.
 */
package com.obnevio.velvitra.dbhelper

import android.database.Cursor
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import kotlin.jvm.internal.Ref

class SpaceNameQuery(private val repository: VelviTraDbHelper, private val guid: String, private val spaceName: Ref.ObjectRef<String>): ObservableOnSubscribe<String> {

    override fun subscribe(emitter: ObservableEmitter<String>) {

        var cursor: Cursor? = null

        try {
            // Look up the space name by its guid.
            cursor = repository.account.provider().query(
                repository.uri,
                arrayOf("name"),
                "guid=?",
                arrayOf(guid),
                null
            )

            // Only the first matching row is read. With no row, a null cursor or a failure,
            // spaceName keeps whatever it held before.
            cursor?.takeIf { it.moveToNext() }?.apply {
                spaceName.element = getString(getColumnIndex("name"))
            }
        } catch (e: Exception) {
            // ignored; the name read so far is still emitted
        } finally {
            cursor?.close()
        }

        // The Ref's current value is emitted as it stands.
        emitter.onNext(spaceName.element)
        emitter.onComplete()
    }
}
