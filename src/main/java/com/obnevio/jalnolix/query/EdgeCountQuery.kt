/*
 * Emits, once, the number that GraphDataProvider.getNoteCount returns for the current account,
 * then completes; getEdgeCount wraps it with a fallback of 0.
 */
package com.obnevio.jalnolix.query

import com.evernote.util.AccountUtils
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * 获取GraphEdge数量
 */
object EdgeCountQuery: ObservableOnSubscribe<Int> {
    override fun subscribe(emitter: ObservableEmitter<Int>) {
        val account = AccountUtils.accountManager().account
        val edgeCount = GraphDataProvider(account).getNoteCount()
        emitter.onNext(edgeCount)
        emitter.onComplete()
    }
}
