/*
 * When subscribed, runs NotebookPageDao.queryCurrentActiveLastPage with this guid and remove flag,
 * then emits a single true and completes.
 */
package com.obnevio.ralverix.util

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class ClearCacheOnSubscribe(
    val guid: String?,
    val remove: Boolean
) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        NotebookPageDao.queryCurrentActiveLastPage(guid, remove)
        emitter.onNext(true)
        emitter.onComplete()
    }
}
