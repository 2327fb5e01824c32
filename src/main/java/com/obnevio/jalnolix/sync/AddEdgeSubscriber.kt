/*
 * Builds one user-sourced graph edge between two note ids when an RxJava Observable created from
 * it is subscribed, writes it through the given BatchWriter, then emits true and completes. The
 * emitted value is true whatever insertAll returns.
 */
package com.obnevio.jalnolix.sync

import android.util.Log
import com.obnevio.jalnolix.bean.GraphEdge
import jalnolix.store.BatchWriter
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import logging3.Timber as AppLogger
import app.model.ItemSource

class AddEdgeSubscriber(private val edgeProcessor: BatchWriter<GraphEdge>,
                        private val sourceNoteId: String,
                        private val destNoteId: String) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>)
    {
        val graphEdge = GraphEdge().apply {
            fromNodeResourceId = sourceNoteId
            toNodeResourceId = destNoteId
            // Every edge added here gets weight 1 and the USER source type.
            weight = 1F
            edgeType = ItemSource.USER.type
        }
        val graphEdgeList = mutableListOf<GraphEdge>().apply {
            add(graphEdge)
        }
        if (AppLogger.isLoggable(Log.INFO, null))
        {
            AppLogger.log(Log.INFO, null, null, "GraphNodeHelper_need insert to db edge size is ${graphEdgeList.size} !")
        }
        // The list always holds the one edge, so this check always passes.
        if (graphEdgeList.isNotEmpty())
        {
            edgeProcessor.insertAll(graphEdgeList)
        }
        emitter.onNext(true)
        emitter.onComplete()
    }
}
