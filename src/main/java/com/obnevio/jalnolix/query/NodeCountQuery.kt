/*
 * Emits, once, the node count that GraphDataProvider reports for the current account, then
 * completes; a provider is built on each subscription, so each count is read fresh.
 */
package com.obnevio.jalnolix.query

import com.evernote.util.AccountUtils
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * 获取GraphNode数量
 */
object NodeCountQuery: ObservableOnSubscribe<Int> {
    override fun subscribe(emitter: ObservableEmitter<Int>) {
        val account = AccountUtils.accountManager().account
        val nodeNumber = GraphDataProvider(account).getNodeCount()
        emitter.onNext(nodeNumber)
        emitter.onComplete()
    }
}
