/*
 * Deletes the graph edge between two note ids when an RxJava Observable created from it is
 * subscribed, passing a one-element list to the BatchWriter's deleteAll, then emits true and
 * completes whatever deleteAll returns.
 */
package com.obnevio.jalnolix.sync

import android.util.Log
import com.obnevio.jalnolix.bean.GraphEdge
import jalnolix.store.BatchWriter
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import logging3.Timber as AppLogger

class DeleteEdgeSubscriber(private val edgeProcessor: BatchWriter<GraphEdge>,
                           private val sourceNoteId: String,
                           private val destNoteId: String) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>)
    {
        // Only the two endpoint ids are set; weight and type keep the GraphEdge defaults.
        val graphEdge = GraphEdge().apply {
            fromNodeResourceId = sourceNoteId
            toNodeResourceId = destNoteId
        }
        val graphEdgeList = mutableListOf<GraphEdge>().apply {
            add(graphEdge)
        }
        if (AppLogger.isLoggable(Log.INFO, null))
        {
            AppLogger.log(Log.INFO, null, null, "GraphNodeHelper_need delete to db edge size is ${graphEdgeList.size} !")
        }
        if (graphEdgeList.isNotEmpty())
        {
            edgeProcessor.deleteAll(graphEdgeList)
        }
        emitter.onNext(true)
        emitter.onComplete()
    }
}
