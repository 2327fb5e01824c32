package com.obnevio.jalnolix.query

import com.evernote.util.AppServices
import com.obnevio.jalnolix.command.bean.GraphCommandTag
import fs.u_2
import fs.v_2
import java.util.HashMap

/**
 * 获取tagMap数据
 */
object TagMapQuery: v_2<HashMap<String, GraphCommandTag>> {
    override fun subscribe(emitter: u_2<HashMap<String, GraphCommandTag>>) {
        val account = AppServices.accountManager().account
        // A new GraphDataProvider is built from the current account on every subscription.
        val map = GraphDataProvider(account).getTags()
        emitter.onNext(map)
        emitter.onComplete()
    }
}
