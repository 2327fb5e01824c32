/*
 * Turns each graph query into an RxJava Observable for UI callers. Each function wraps one
 * ObservableOnSubscribe in ObservableCreate and passes it through RxJavaPlugins.onAssembly, so any
 * installed assembly hook applies. The query's subscribe runs on the IO scheduler and results
 * arrive on the Android main thread. No error reaches a subscriber: the graph-data functions just
 * complete, while the count, list and map functions emit a fallback value.
 */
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
import io.reactivex.Observable
import io.reactivex.internal.operators.observable.ObservableCreate
import java.util.HashMap

/**
 * 获取bidi场景图谱数据
 * @param nodes Node数据
 */
fun bidiGraph(nodes: HashMap<String, GraphCommandTag>?): Observable<GraphCommandFullData> {
    // ObservableCreate calls the query's subscribe for each subscriber, so every subscription
    // rebuilds and reserializes the whole graph. Each final lambda returns the empty form of its
    // result type: no item, 0, or an empty list or map.
    return io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCreate(BidiGraphDataQuery(nodes)))
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .onErrorResumeNext(Observable.empty<GraphCommandFullData>())
}

/**
 * 获取知识图谱数据
 * @param nodes Node数据
 */
fun knowledgeAtlasGraph(nodes: HashMap<String, GraphCommandTag>?): Observable<GraphCommandFullData> {
    // Same chain as bidiGraph, but AtlasGraphDataQuery supplies all nodes and edges instead of
    // only those of the user type.
    return io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCreate(AtlasGraphDataQuery(nodes)))
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .onErrorResumeNext(Observable.empty<GraphCommandFullData>())
}

/**
 * 根据图指令获取图谱数据
 * @param queryText 查询文本
 * @param graphCommandBean 图配置
 */
fun commandGraph(queryText: String, graphCommandBean: GraphCommandBean?): Observable<GraphCommandFullData> {
    // LibraryQuerySubscriber takes the bean first and the query text second, the reverse of this
    // function's parameter order. Because of erasure, the cast checks only the Observable class,
    // not its item type.
    return io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCreate(LibraryQuerySubscriber(graphCommandBean, queryText)))
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .onErrorResumeNext(Observable.empty<GraphCommandFullData>()) as Observable<GraphCommandFullData>
}
/**
 * 获取笔记图图谱数据
 * @param guid 笔记的Guid
 * @param secondaryGuid 第二个guid，可为null
 * @param graphCommandBean 图配置
 */
fun extraGraph(
    guid: String,
    graphCommandBean: GraphCommandBean?,
    secondaryGuid: String?
): Observable<GraphCommandFullData> {
    // GraphCommandSource receives the bean, the guid and the second guid in that order, then the
    // constant 1. A null secondaryGuid is passed on unchanged.
    return io.reactivex.plugins.RxJavaPlugins.onAssembly(
        ObservableCreate(GraphCommandSource(graphCommandBean, guid, secondaryGuid, 1))
    ).subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .onErrorResumeNext(Observable.empty<GraphCommandFullData>()) as Observable<GraphCommandFullData>
}

/**
 * 根据guid获取图谱数据
 * @param nodeGuid key/note的guid
 * @param secondaryGuid 第二个guid，可为null
 */
fun guidGraph(nodeGuid: String, secondaryGuid: String?): Observable<GraphCommandFullData> {
    // Unlike in extraGraph, a null secondaryGuid becomes an empty string before it reaches
    // BroadcastAndQueryTask.
    return io.reactivex.plugins.RxJavaPlugins.onAssembly(
        ObservableCreate(BroadcastAndQueryTask(nodeGuid, secondaryGuid ?: "", 2))
    ).subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .onErrorResumeNext(Observable.empty<GraphCommandFullData>()) as Observable<GraphCommandFullData>
}

/**
 * 根据ID获取Node实体
 */
fun getNodesByGuid(nodeGuid: String): Observable<List<GraphNode>> {
    // A failure emits an empty list, so a caller cannot tell a failed lookup from a guid with no
    // nodes.
    return io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCreate(DispatchingOnSubscribe(nodeGuid, 2)))
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .onErrorReturn { emptyList<GraphNode>() } as Observable<List<GraphNode>>
}

/**
 * 获取GraphNode数量
 */
fun getNodeCount(): Observable<Int> {
    // onErrorReturn comes after observeOn, so the fallback 0 arrives on the main thread like a
    // real count; a real 0 and a failure look the same.
    return io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCreate(NodeCountQuery))
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .onErrorReturn { 0 }
}

/**
 * 获取GraphEdge数量
 */
fun getEdgeCount(): Observable<Int> {
    return io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCreate(EdgeCountQuery))
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .onErrorReturn { 0 }
}

/**
 * 根据notebookId获取Node数量
 */
fun getNoteBookCount(noteBookId: String): Observable<Int> {
    // A new NoteBookQuery is made for each call to hold noteBookId, while the count and tag
    // queries are shared objects with no fields.
    return io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCreate(NoteBookQuery(noteBookId)))
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .onErrorReturn { 0 }
}

/**
 * 获取commandMap，图指令为空时返回空map
 */
fun getGraphCommandMap(
    guid: String,
    graphCommandBean: GraphCommandBean?,
    secondaryGuid: String?
): Observable<HashMap<GraphCommandNode, Boolean?>> {
    // An empty map can mean a null command, a failed lookup or no matches. CommandGraphQuery
    // returns the first case without calling findNeighborNodes.
    return io.reactivex.plugins.RxJavaPlugins.onAssembly(
        ObservableCreate(CommandGraphQuery(graphCommandBean, guid, secondaryGuid))
    ).subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .onErrorReturn { hashMapOf() }
}

/**
 * 获取tagMap
 */
fun getTagMap(): Observable<HashMap<String, GraphCommandTag>> {
    // The emitted map has the type that bidiGraph and knowledgeAtlasGraph take as nodes.
    return io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCreate(TagMapQuery))
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .onErrorReturn { hashMapOf() }
}
