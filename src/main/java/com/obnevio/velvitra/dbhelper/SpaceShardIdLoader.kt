package com.obnevio.velvitra.dbhelper

import android.database.Cursor
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

// Emits the shard id of the space holding the note, or "" when it is not found.
class SpaceShardIdLoader(
    private val owner: VelviTraDbHelper,
    private val noteGuid: String?,
) : ObservableOnSubscribe<String> {
    override fun subscribe(emitter: ObservableEmitter<String>) {
        var shardId = ""
        var cursor: Cursor? = null
        try {
            // The note reaches its space through co_space_note.space_id; only the first row is
            // used.
            cursor = owner.account.getDatabaseHelper().getReadableDatabase().rawQuery(
                "SELECT co_space.shardId FROM co_space JOIN co_space_note ON co_space.guid=co_space_note.space_id WHERE co_space_note.guid=?;",
                arrayOf(noteGuid)
            )
            if (cursor != null && cursor.moveToNext()) {
                shardId = cursor.getString(cursor.getColumnIndex("shardId"))
            }
        } catch (ex: Exception) {
            // a failed query emits the empty shard id
        } finally {
            cursor?.close()
        }
        // Emits "" when no space row matches or the query fails; onError is never called.
        emitter.onNext(shardId)
        emitter.onComplete()
    }
}
