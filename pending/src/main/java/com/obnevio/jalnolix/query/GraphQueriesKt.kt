package com.obnevio.jalnolix.query

import com.evernote.android.arch.rx.binding.BroadcastAndQueryTask
import com.evernote.android.arch.rx.binding.DispatchingOnSubscribe
import com.obnevio.ralverix.util.GraphCommandSource
import com.obnevio.library.database.LibraryQuerySubscriber
import com.obnevio.jalnolix.bean.GraphNode
import com.obnevio.jalnolix.command.bean.GraphCommandBean
import com.obnevio.jalnolix.command.bean.GraphCommandFullData
import com.obnevio.jalnolix.command.bean.GraphCommandNode
import com.obnevio.jalnolix.command.bean.GraphCommandTag
import fs.t_2
import io.reactivex.internal.operators.observable.ObservableCreate
import java.util.HashMap

/**
 * 获取bidi场景图谱数据
 * @param nodes Node数据
 */
fun bidiGraph(nodes: HashMap<String, Any>): t_2<GraphCommandFullData> {
    // ObservableCreate calls the query's subscribe for each subscriber, so every subscription
    // rebuilds and reserializes the whole graph. Each final lambda returns the empty form of its
    // result type: null, 0, or an empty list or map.
    return ps.a_2.j(ObservableCreate(BidiGraphDataQuery(nodes)))
        .G0(qs.a_2.c())
        .n0(hs.a_2.b())
        .r0 { null }
}

/**
 * 获取知识图谱数据
 * @param nodes Node数据
 */
fun knowledgeAtlasGraph(nodes: HashMap<String, Any>): t_2<GraphCommandFullData> {
    // Re-subscribing repeats the full node and edge load.
    return ps.a_2.j(ObservableCreate(AtlasGraphDataQuery(nodes)))
        .G0(qs.a_2.c())
        .n0(hs.a_2.b())
        .r0 { null }
}

/**
 * 根据图指令获取图谱数据
 * @param queryText 查询文本
 * @param graphCommandBean 图配置
 */
fun commandGraph(queryText: String, graphCommandBean: GraphCommandBean): t_2<GraphCommandFullData> {
    return ps.a_2.j(ObservableCreate(LibraryQuerySubscriber(graphCommandBean, queryText)))
        .G0(qs.a_2.c())
        .n0(hs.a_2.b())
        .r0 { null }
}
/**
 * 获取笔记图图谱数据
 * @param guid 笔记的Guid
 * @param secondaryGuid 第二个guid，可为null
 * @param graphCommandBean 图配置
 */
fun extraGraph(
    guid: String,
    graphCommandBean: GraphCommandBean,
    secondaryGuid: String?
): t_2<GraphCommandFullData> {
    // secondaryGuid may be null and is handed on as is.
    return ps.a_2.j(
        ObservableCreate(GraphCommandSource(graphCommandBean, guid, secondaryGuid, 1))
    ).G0(qs.a_2.c())
        .n0(hs.a_2.b())
        .r0 { null }
}

/**
 * 根据guid获取图谱数据
 * @param nodeGuid key/note的guid
 * @param secondaryGuid 第二个guid，可为null
 */
fun guidGraph(nodeGuid: String, secondaryGuid: String?): t_2<GraphCommandFullData> {
    return ps.a_2.j(
        ObservableCreate(BroadcastAndQueryTask(nodeGuid, secondaryGuid, 2))
    ).G0(qs.a_2.c())
        .n0(hs.a_2.b())
        .r0 { null }
}

/**
 * 根据ID获取Node实体
 */
fun getNodesByGuid(nodeGuid: String): t_2<List<GraphNode>> {
    return ps.a_2.j(ObservableCreate(DispatchingOnSubscribe(nodeGuid, 2)))
        .G0(qs.a_2.c())
        .n0(hs.a_2.b())
        .r0 { emptyList() }
}

/**
 * 获取GraphNode数量
 */
fun getNodeCount(): t_2<Int> {
    // NodeCountQuery is a single shared object. Its subscribe keeps no fields, so each call reads
    // a fresh count for the current account.
    return ps.a_2.j(ObservableCreate(NodeCountQuery))
        .G0(qs.a_2.c())
        .n0(hs.a_2.b())
        .r0 { 0 }
}

/**
 * 获取GraphEdge数量
 */
fun getEdgeCount(): t_2<Int> {
    return ps.a_2.j(ObservableCreate(EdgeCountQuery))
        .G0(qs.a_2.c())
        .n0(hs.a_2.b())
        .r0 { 0 }
}

/**
 * 根据notebookId获取Node数量
 */
fun getNoteBookCount(noteBookId: String): t_2<Int> {
    return ps.a_2.j(ObservableCreate(NoteBookQuery(noteBookId)))
        .G0(qs.a_2.c())
        .n0(hs.a_2.b())
        .r0 { 0 }
}

/**
 * 获取commandMap，图指令为空时返回空map
 */
fun getGraphCommandMap(
    guid: String,
    graphCommandBean: GraphCommandBean?,
    secondaryGuid: String?
): t_2<HashMap<GraphCommandNode, Boolean?>> {
    // A null graphCommandBean is accepted and yields an empty map instead of being rejected.
    return ps.a_2.j(
        ObservableCreate(CommandGraphQuery(graphCommandBean, guid, secondaryGuid))
    ).G0(qs.a_2.c())
        .n0(hs.a_2.b())
        .r0 { hashMapOf() }
}

/**
 * 获取tagMap
 */
fun getTagMap(): t_2<HashMap<String, GraphCommandTag>> {
    return ps.a_2.j(ObservableCreate(TagMapQuery))
        .G0(qs.a_2.c())
        .n0(hs.a_2.b())
        .r0 { hashMapOf() }
}
