package com.obnevio.jalnolix.query

import com.evernote.util.AppServices
import fs.u_2
import fs.v_2

/**
 * 获取GraphNode数量
 */
object NodeCountQuery: v_2<Int> {
    override fun subscribe(emitter: u_2<Int>) {
        // The account is read per subscription, and a new provider is built each time.
        val account = AppServices.accountManager().account
        val nodeNumber = GraphDataProvider(account).getNodeCount()
        emitter.onNext(nodeNumber)
        emitter.onComplete()
    }
}
