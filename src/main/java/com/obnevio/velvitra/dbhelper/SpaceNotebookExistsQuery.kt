/*
 * Emits once whether any row at the dao's uri has the given space_notebook_guid, then completes; a
 * null cursor counts as zero rows.
 */
package com.obnevio.velvitra.dbhelper

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class SpaceNotebookExistsQuery(
    private val helper: VelviTraNoteDao,
    private val spaceId: String
) : ObservableOnSubscribe<Boolean> {

    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        try {
            val count = helper.account.getQueryHelper().query(
                helper.uri, null, "space_notebook_guid=?", arrayOf(spaceId), null
            )?.use { it.count } ?: 0
            emitter.onNext(count > 0)
        } catch (e: Exception) {
            // Query failures become false, so subscribers never receive onError.
            emitter.onNext(false)
        }
        emitter.onComplete()
    }
}
