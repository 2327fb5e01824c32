package com.obnevio.velvitra.dbhelper

import android.database.Cursor
import com.obnevio.websocket.service.WebSocketService
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Mode 0 reads note guid/space_id pairs, with first as an Int? is_active filter and second as a
 * VelviTraNoteDao. Any other mode passes first as a WebSocketService and second as a String.
 * Arguments that don't match the mode throw ClassCastException.
 */
class DispatchingSubscriber(private val first: Any?, private val second: Any?, private val mode: Int): ObservableOnSubscribe<Any> {

    override fun subscribe(emitter: ObservableEmitter<Any>) {

        when(mode) {
            0 -> {
                val repository = second as VelviTraNoteDao
                val isActive = first as Int?
                val noteWithSpaceList: MutableList<Pair<String, String>> = arrayListOf()
                var cursor: Cursor? = null
                try {
                    var selection = ""
                    val selectionArgs = arrayOf("")
                    // A null isActive leaves selection empty, so notes are not filtered by
                    // is_active.
                    if (isActive != null) {
                        selection = "is_active=?"
                        selectionArgs[0] = isActive.toString()
                    }
                    cursor = repository.account.provider().query(
                        repository.uri, arrayOf("guid", "space_id"), selection, if (isActive != null) selectionArgs else null, null
                    )
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            noteWithSpaceList.add(
                                Pair(
                                    cursor.getString(cursor.getColumnIndex("guid")),
                                    cursor.getString(cursor.getColumnIndex("space_id"))
                                )
                            )
                        }
                    }
                } catch (e: Exception) {
                    // ignored; the pairs read so far are still emitted
                } finally {
                    cursor?.close()
                }
                // Emits once, even after a failure, with the pairs read so far.
                emitter.onNext(noteWithSpaceList)
                emitter.onComplete()
            }
            else -> {
                // Emission and completion are left entirely to emitMessage.
                WebSocketService.emitMessage(first as WebSocketService, second as String, emitter)
            }
        }
    }
}
