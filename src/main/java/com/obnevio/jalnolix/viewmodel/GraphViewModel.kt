/*
 * Holds the graph state for one screen. It loads a tag map, builds graph data through the query
 * functions, and publishes results through LiveData. loadTags should finish before reloadGraph or
 * loadGraphWithTags, because both pass the cached tagMap. Only those two cache their result in
 * graphData, which searching, filtering, node selection and updateGraphRelation all read. Every
 * graph result passes through postGraphData, which limits how many edges are posted based on heap
 * size.
 */
package com.obnevio.jalnolix.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.model.ItemSource
import com.google.gson.Gson
import com.obnevio.jalnolix.bean.GraphEdge
import com.obnevio.jalnolix.command.bean.GraphCommandBean
import com.obnevio.jalnolix.command.bean.GraphCommandEdge
import com.obnevio.jalnolix.command.bean.GraphCommandFullData
import com.obnevio.jalnolix.command.bean.GraphCommandNode
import com.obnevio.jalnolix.command.bean.GraphCommandTag
import com.obnevio.jalnolix.query.bidiGraph
import com.obnevio.jalnolix.query.commandGraph
import com.obnevio.jalnolix.query.extraGraph
import com.obnevio.jalnolix.query.getEdgeCount
import com.obnevio.jalnolix.query.getGraphCommandMap
import com.obnevio.jalnolix.query.getNoteBookCount
import com.obnevio.jalnolix.query.getTagMap
import com.obnevio.jalnolix.query.guidGraph
import com.obnevio.jalnolix.query.knowledgeAtlasGraph
import com.obnevio.jalnolix.sync.NodeGraphSyncService
import io.reactivex.Observable
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logging3.Timber as Logger
import jalnolix.store.GraphEdgeProcessor

class GraphViewModel(application: Application) : AndroidViewModel(application) {

    val tag = "GraphViewModel_"

    /**
     * Last full graph from reloadGraph or loadGraphWithTags. updateGraphRelation edits its edge
     * list in place.
     */
    private var graphData: GraphCommandFullData? = null

    /**
     * Stays null until loadTags emits, so graph loads started earlier receive a null map.
     */
    private var tagMap: HashMap<String, GraphCommandTag>? = null

    /**
     * Set to true each time the tag map finishes loading.
     */
    val booleanLiveData by lazy {
        MutableLiveData<Boolean>()
    }

    /**
     * Receives the JSON of the edge written by updateGraphRelation, or an empty string if that
     * chain fails.
     */
    val stringLiveData by lazy {
        MutableLiveData<String>()
    }

    val graphLiveData by lazy {
        MutableLiveData<GraphCommandFullData?>()
    }

    fun loadTags() {
        getTagMap().subscribe {
            setTagMap(it)
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "${tag}Tag size is ${it.size}!")
            }
            booleanLiveData.value = true
        }
    }

    fun reloadGraph() {
        // The result is cached before posting, so later search and filter calls are based on this
        // graph.
        bidiGraph(tagMap).subscribe {
            setGraphData(it)
            postGraphData(it)
        }
    }

    fun loadGraphWithTags() {
        knowledgeAtlasGraph(tagMap).subscribe {
            setGraphData(it)
            postGraphData(it)
        }
    }

    fun loadJalnoLix(noteGuid: String, noteTitle: String) {
        // The result is posted but not cached, so search and filter keep working against the
        // previously cached full graph.
        guidGraph(noteGuid, noteTitle).subscribe {
            postGraphData(it)
        }
    }


    fun searchGraph(words: String, bookGuid: String?) {
        // An empty query does nothing and leaves the current graph on screen.
        if (words.isEmpty()) {
            return
        }
        extraGraph(words, graphData?.graphData, bookGuid).subscribe {
            postGraphData(it)
        }
    }

    fun filterGraph(tagSelect: String?) {
        // A null or empty selection clears the filter by reposting the cached graph. If nothing is
        // cached, postGraphData returns without posting.
        if (tagSelect.isNullOrEmpty()) {
            postGraphData(graphData)
            return
        }
        commandGraph(tagSelect, graphData?.graphData).subscribe {
            postGraphData(it)
        }
    }

    fun getNodeCount(): LiveData<Int> {
        // Each call creates a new LiveData, so observers must watch the instance returned by that
        // call.
        val liveData = MutableLiveData<Int>()
        getEdgeCount().subscribe {
            liveData.value = it
        }
        return liveData
    }

    fun getNodeSelectionMap(relativeNodeGuid: String, scopeGuid: String?): LiveData<HashMap<GraphCommandNode, Boolean>?> {
        val liveData = MutableLiveData<HashMap<GraphCommandNode, Boolean>?>()
        getGraphCommandMap(relativeNodeGuid, graphData?.graphData, scopeGuid).subscribe {
            liveData.value = it as HashMap<GraphCommandNode, Boolean>
        }
        return liveData
    }
    fun getNoteBookNodeCount(noteBookId: String): LiveData<Int?> {
        val liveData = MutableLiveData<Int?>()
        getNoteBookCount(noteBookId).subscribe {
            liveData.value = it
        }
        return liveData
    }

    fun setGraphData(data: GraphCommandFullData?) {
        graphData = data
    }

    fun setTagMap(map: HashMap<String, GraphCommandTag>?) {
        tagMap = map
    }

    fun updateGraphRelation(sourceNodeGuid: String, destNodeGuid: String) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "${tag}updateGraphRelation executed!")
        }
        // 原数据修改
        Observable.create<String> {
            // Without a cached graph and edge list, the emitter neither emits nor completes.
            // Nothing then reaches stringLiveData and sync is not started.
            if (graphData != null && graphData?.graphData?.edges != null) {
                val newEdge = GraphCommandEdge(
                    sourceNodeGuid,
                    destNodeGuid,
                    1F,
                    ItemSource.USER.type
                )
                val oldEdges = graphData!!.graphData.edges!!
                // Removing a match in either direction first means an existing A→B or B→A edge is
                // replaced by a single user A→B edge with weight 1.
                val edge = oldEdges.find { it.sourceNodeGuid == sourceNodeGuid && it.destinationNodeGuid == destNodeGuid }
                if (edge != null) {
                    oldEdges.remove(edge)
                }
                val reverseEdge = oldEdges.find {
                    it.sourceNodeGuid == destNodeGuid && it.destinationNodeGuid == sourceNodeGuid
                }
                if (reverseEdge != null) {
                    oldEdges.remove(reverseEdge)
                }
                oldEdges.add(newEdge)
                // Re-serialises src so the cached JSON matches the edited edges.
                graphData?.src = Gson().toJson(graphData!!.graphData)
                val bean = GraphCommandBean()
                val newEdges = arrayListOf(newEdge)
                bean.edges = newEdges
                // Only the new edge is emitted, not the whole graph.
                it.onNext(Gson().toJson(bean))
                // Maps the command edge to GraphEdge rows for the current account. The list holds
                // exactly one edge, so the upsert always runs.
                newEdges.map {
                    GraphEdge().apply {
                        fromNodeResourceId = it.sourceNodeGuid
                        toNodeResourceId = it.destinationNodeGuid
                        edgeType = it.edgeType
                        weight = it.weight
                    }
                }.let { edges ->
                    val processor = GraphEdgeProcessor(com.evernote.util.AccountUtils.accountManager().account)
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "GraphNodeHelper_need update to db edge size is ${edges.size} !")
                    }
                    if (edges.isNotEmpty()) {
                        processor.upsertAll(edges)
                    }
                }
                it.onComplete()
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn {
                ""
            }.subscribe {
                // Runs for every emitted value, including the empty string that onErrorReturn
                // substitutes after an error.
                NodeGraphSyncService.startSync()
                stringLiveData.value = it
            }
    }

    private fun postGraphData(data: GraphCommandFullData?) {
        data ?: return
        // 获取数据量
        val bestSuitableEdgeCounts = runCatching {
            val runtime = Runtime.getRuntime()
            val maxMemory = runtime.maxMemory() / 1024 / 1024
            val freeMemory = runtime.freeMemory() / 1024 / 1024
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "BestSuitableEdgeCounts_maxMemory:${maxMemory}m freeMemory:${freeMemory}m")
            }
            when {
                maxMemory < 512 -> {
                    300
                }
                maxMemory in 512..1023 -> {
                    800
                }
                else -> {
                    1500
                }
            }
        }.onFailure {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "BestSuitableEdgeCounts_get getBestSuitableEdgeCounts error:${it.message}")
            }
        }.getOrDefault(800)
        // Only graphs over budget are handed to GraphBeanSubscriber, along with the limit, on the
        // io scheduler. For example, 1000 edges with a budget of 800 take this path, and the
        // result is posted on the main thread.
        if (data.graphData.edges != null && data.graphData.edges!!.size > bestSuitableEdgeCounts) {
            Observable.create(GraphBeanSubscriber(data, bestSuitableEdgeCounts))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "${tag}graph node is too large,had filter data!")
                    }
                    graphLiveData.value = it
                }
        } else {
            // A graph within budget is set synchronously. LiveData.setValue must run on the main
            // thread, so callers need to reach this point there.
            graphLiveData.value = data
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "${tag}graph data post directly!")
            }
        }
    }
}
