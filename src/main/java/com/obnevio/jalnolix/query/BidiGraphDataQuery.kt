/*
 * Builds the bidi graph for the current account, limited to the nodes and edges that match
 * ItemSource.USER's type, and emits it once. It follows the same steps as the atlas query:
 * provider lookups, display settings, Gson serialization, then one onNext and onComplete, with a
 * debug timing log after them.
 */
package com.obnevio.jalnolix.query

import android.util.Log
import com.evernote.util.AccountUtils
import app.model.ItemSource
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
 * bidi图数据获取
 */
class BidiGraphDataQuery(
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
            graphType = "bidi"
            // Nodes and edges are filtered by the same type, so the node list matches the edge
            // list below. The qualified this picks the constructor's tag map over the bean's nodes
            // property.
            nodes = graphDataProvider.getNodesByEdgeType(ItemSource.USER.type, this@BidiGraphDataQuery.nodes)
            edges = graphDataProvider.getEdgesByType(ItemSource.USER.type)
            graphConfig = GraphConfig(
                isPremium = false,
                lang = Locale.getDefault().toString(),
                isNightMode = DarkModeUtils.isDarkMode()
            )
        }
        val graphStr = Gson().toJson(graphCommandBean)
        // isSuccessful is always true on this path. If a provider call throws, ObservableCreate
        // sends the exception to onError, and neither onNext nor onComplete runs.
        emitter.onNext(
            GraphCommandFullData(
                bean = graphCommandBean,
                command = graphStr,
                isSuccessful = true
            )
        )
        emitter.onComplete()
        if(AppLogger.isLoggable(Log.DEBUG, null)) {
            AppLogger.log(
                Log.DEBUG, null, null,
                "GraphDataQueryManager_Get graph data bidi cost:${System.currentTimeMillis() - startTime}"
            )
        }
    }
}
