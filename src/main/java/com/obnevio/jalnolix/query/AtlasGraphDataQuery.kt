/*
 * Builds the whole knowledge-atlas graph for the current account and emits it once as a
 * GraphCommandFullData. subscribe builds a GraphDataProvider, gives it the optional tag map for
 * getAllNodes, and asks it for all edges. It adds locale and dark-mode settings, serializes the
 * bean with Gson, and emits the bean and its JSON together before it completes.
 */
package com.obnevio.jalnolix.query

import android.util.Log
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.obnevio.jalnolix.command.bean.GraphCommandBean
import com.obnevio.jalnolix.command.bean.GraphCommandFullData
import com.obnevio.jalnolix.command.bean.GraphCommandTag
import com.obnevio.jalnolix.command.bean.GraphConfig
import com.obnevio.utils.DarkModeUtils
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import logging3.Timber as AppLogger
import java.util.HashMap
import java.util.Locale

/**
 * 图谱数据获取
 */
class AtlasGraphDataQuery(
    /**
     * Node数据
     */
    private val nodes: HashMap<String, GraphCommandTag>?
): ObservableOnSubscribe<GraphCommandFullData> {
    override fun subscribe(emitter: ObservableEmitter<GraphCommandFullData>) {
        val startTime = System.currentTimeMillis()
        val account = AccountUtils.accountManager().account
        val graphDataProvider = GraphDataProvider(account)
        val graphCommandBean = GraphCommandBean().apply {
            graphType = "knowledgeAtlas"
            // The qualified this is needed because inside apply a bare nodes would mean the bean's
            // own property, not the constructor's map.
            nodes = graphDataProvider.getAllNodes(this@AtlasGraphDataQuery.nodes)
            edges = graphDataProvider.getAllEdges()
            graphConfig = GraphConfig(
                isPremium = false,
                lang = Locale.getDefault().toString(),
                isNightMode = DarkModeUtils.isDarkMode()
            )
        }
        val graphStr = Gson().toJson(graphCommandBean)
        emitter.onNext(
            GraphCommandFullData(
                bean = graphCommandBean,
                command = graphStr,
                isSuccessful = true
            )
        )
        emitter.onComplete()
        // The timing is logged after completion. Under knowledgeAtlasGraph, onNext only queues the
        // item for the main thread, so the cost is mostly the provider queries and the
        // serialization.
        if(AppLogger.isLoggable(Log.DEBUG, null)) {
            AppLogger.log(
                Log.DEBUG, null, null,
                "GraphDataQueryManager_Get graph data cost:${System.currentTimeMillis() - startTime}"
            )
        }
    }
}
