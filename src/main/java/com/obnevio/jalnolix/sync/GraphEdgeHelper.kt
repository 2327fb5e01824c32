/*
 * Groups edge writes in two styles. addEdge and deleteEdge run a one-edge subscriber on the RxJava
 * io scheduler, return at once and only log when it emits. insertEdges, updateEdges and
 * deleteEdges write a whole list synchronously and return whether it succeeded. The list functions
 * treat an empty list as success without touching the BatchWriter, so callers can chain them with
 * && as persistGraphData does.
 */
package com.obnevio.jalnolix.sync

import android.util.Log
import com.obnevio.jalnolix.bean.GraphEdge
import jalnolix.store.BatchWriter
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import logging3.Timber as AppLogger

// 对 GraphEdge 相关的操作进行整合

fun addEdge(sourceNoteId: String, destNoteId: String, edgeProcessor: BatchWriter<GraphEdge>)
{
    // The caller gets no result; the subscriber's true goes only to the logger below.
    Observable
        .create(AddEdgeSubscriber(edgeProcessor, sourceNoteId, destNoteId))
        .subscribeOn(Schedulers.io())
        .subscribe(SingleEdgeAddedLogger)
}

fun deleteEdge(sourceNoteId: String, destNoteId: String, edgeProcessor: BatchWriter<GraphEdge>)
{
    Observable
        .create(DeleteEdgeSubscriber(edgeProcessor, sourceNoteId, destNoteId))
        .subscribeOn(Schedulers.io())
        .subscribe(SingleEdgeDeletedLogger)
}

fun insertEdges(graphEdgeList: List<GraphEdge>, edgeProcessor: BatchWriter<GraphEdge>): Boolean
{
    if (AppLogger.isLoggable(Log.INFO, null))
    {
        val tipText = "GraphNodeHelper_need insert to db edge size is ${graphEdgeList.size} !"
        AppLogger.log(Log.INFO, null, null, tipText)
    }
    // An empty list returns true and insertAll is never called; otherwise the writer's own result
    // is returned.
    return (graphEdgeList.isEmpty() || edgeProcessor.insertAll(graphEdgeList))
}

fun updateEdges(graphEdgeList: List<GraphEdge>, edgeProcessor: BatchWriter<GraphEdge>): Boolean
{

    if (AppLogger.isLoggable(Log.INFO, null))
    {
        val tipText = "GraphNodeHelper_need update to db edge size is ${graphEdgeList.size} !"
        AppLogger.log(Log.INFO, null, null, tipText)
    }
    // Same pattern as insertEdges, but through upsertAll.
    return (graphEdgeList.isEmpty() || edgeProcessor.upsertAll(graphEdgeList))
}

fun deleteEdges(graphEdgeList: List<GraphEdge>, edgeProcessor: BatchWriter<GraphEdge>): Boolean
{
    if (AppLogger.isLoggable(Log.INFO, null))
    {
        val tipText = "GraphNodeHelper_need delete to db edge size is ${graphEdgeList.size} !"
        AppLogger.log(Log.INFO, null, null, tipText)
    }
    return (graphEdgeList.isEmpty() || edgeProcessor.deleteAll(graphEdgeList))
}

/**
 * Ignores the emitted value and only logs; the subscriber always emits true.
 */
private object SingleEdgeAddedLogger : (Boolean) -> Unit {
    override fun invoke(result: Boolean)
    {
        if (AppLogger.isLoggable(Log.INFO, null))
        {
            AppLogger.log(Log.INFO, null, null, "GraphNodeHelper_add single edge to db !")
        }
    }
}

private object SingleEdgeDeletedLogger : (Boolean) -> Unit {
    override fun invoke(result: Boolean)
    {
        if (AppLogger.isLoggable(Log.INFO, null))
        {
            AppLogger.log(Log.INFO, null, null, "GraphNodeHelper_delete single edge from db !")
        }
    }
}
