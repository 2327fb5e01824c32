/*
 * A failed query here goes to onError instead of being swallowed, and the return ensures nothing
 * else is emitted after it.
 */
package com.obnevio.velvitra.dbhelper

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

// Emits the guid of the notebook with the given name in a space, or "" when there is none.
class NotebookGuidLoader(
    private val owner: SpaceRepository,
    private val spaceId: String,
    private val name: String,
) : ObservableOnSubscribe<String> {
    override fun subscribe(emitter: ObservableEmitter<String>) {
        var notebookGuid = ""
        try {
            val cursor = owner.account.getProviderHelper().query(
                owner.uri,
                arrayOf("guid"),
                "space_id = ? AND name = ?",
                arrayOf(spaceId, name),
                null
            )
            // use closes the cursor after reading even if getString throws, and the null check
            // inside covers a provider that returns no cursor.
            cursor.use {
                if (it != null && it.moveToNext()) {
                    notebookGuid = it.getString(it.getColumnIndex("guid"))
                }
            }
        } catch (t: Throwable) {
            emitter.onError(t)
            return
        }
        try {
            emitter.onNext(notebookGuid)
            emitter.onComplete()
        } catch (t: Throwable) {
            emitter.onError(t)
        }
    }
}
