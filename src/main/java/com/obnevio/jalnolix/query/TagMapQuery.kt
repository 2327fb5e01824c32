/*
 * Reads the current account's tag map from GraphDataProvider.getTags and emits it once before
 * completing. If the provider throws, onError is called, and getTagMap turns that into an empty
 * map.
 */
package com.obnevio.jalnolix.query

import com.evernote.util.AccountUtils
import com.obnevio.jalnolix.command.bean.GraphCommandTag
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.util.HashMap

/**
 * 获取tagMap数据
 */
object TagMapQuery: ObservableOnSubscribe<HashMap<String, GraphCommandTag>> {
    override fun subscribe(emitter: ObservableEmitter<HashMap<String, GraphCommandTag>>) {
        val account = AccountUtils.accountManager().account
        val map = GraphDataProvider(account).getTags()
        emitter.onNext(map)
        emitter.onComplete()
    }
}
