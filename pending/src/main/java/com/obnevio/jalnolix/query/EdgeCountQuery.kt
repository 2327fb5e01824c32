package com.obnevio.jalnolix.query

import com.evernote.util.AppServices
import fs.u_2
import fs.v_2

/**
 * 获取GraphEdge数量
 */
object EdgeCountQuery: v_2<Int> {
    override fun subscribe(emitter: u_2<Int>) {
        // The account is read per subscription, and a new provider is built each time.
        val account = AppServices.accountManager().account
        val edgeCount = GraphDataProvider(account).getNoteCount()
        emitter.onNext(edgeCount)
        emitter.onComplete()
    }
}
