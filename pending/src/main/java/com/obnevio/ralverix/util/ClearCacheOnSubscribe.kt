package com.obnevio.ralverix.util

import fs.u_2
import fs.v_2

class ClearCacheOnSubscribe(
    val guid: String,
    val remove: Boolean
) : v_2<Boolean> {
    /**
     * Emits a single true after the query returns, then completes. An exception from the query is
     * not caught here.
     */
    override fun subscribe(emitter: u_2<Boolean>) {
        NotebookPageDao.queryCurrentActiveLastPage(guid, remove)
        emitter.onNext(true)
        emitter.onComplete()
    }
}
