/*
 * Emits, once, the findNeighborNodes result for a command bean, a centre guid and an optional
 * second guid. A null bean gives an empty map without any lookup.
 */
package com.obnevio.jalnolix.query

import app.jalnolix.filter.findNeighborNodes
import com.obnevio.jalnolix.command.bean.GraphCommandBean
import com.obnevio.jalnolix.command.bean.GraphCommandNode
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.util.HashMap

/**
 * 笔记图query
 */
class CommandGraphQuery constructor(
    /**
     * 图指令，为空时返回空结果
     */
    val bean: GraphCommandBean?,
    /**
     * 中心点guid
     */
    val guid: String,
    /**
     * 第二个中心点guid
     */
    val secondaryGuid: String?
): ObservableOnSubscribe<HashMap<GraphCommandNode, Boolean?>> {
    override fun subscribe(emitter: ObservableEmitter<HashMap<GraphCommandNode, Boolean?>>) {
        // Wrapping the result in a new HashMap makes the emitted value the declared HashMap type,
        // whatever Map findNeighborNodes returns.
        val result: HashMap<GraphCommandNode, Boolean?> = if (bean == null) {
            hashMapOf()
        } else {
            // A null secondaryGuid is passed as "", which like null sets no notebook limit.
            HashMap(findNeighborNodes(bean, guid, secondaryGuid ?: ""))
        }
        emitter.onNext(result)
        emitter.onComplete()
    }
}
