/*
 * Pulls knowledge-graph data from the server page by page and writes it into the local store as a
 * background job. startSync claims the shared syncing flag and enqueues the job. onHandleWork
 * picks the per-user cursor, and fetchGraphBatch posts it, stores the user's authorization and
 * visibility flags, persists tags, nodes and edges, saves the returned cursor and calls itself
 * again while the server reports more data. SyncCompleteCallback or SyncErrorCallback then clears
 * the flag, so a new sync can start only after the previous chain ends.
 */
package com.obnevio.jalnolix.sync

import android.content.Intent
import android.util.Log
import com.evernote.Evernote
import com.evernote.android.service.EvernoteJobIntentService
import com.evernote.task.util.TaskUtil
import com.evernote.util.AccountUtils
import com.evernote.util.StringUtils
import com.google.gson.Gson
import com.obnevio.jalnolix.bean.GraphDataBean
import com.obnevio.jalnolix.bean.GraphNode
import com.obnevio.jalnolix.query.GraphDataProvider
import com.obnevio.utils.WithoutAccountPrefs
import jalnolix.store.GraphEdgeProcessor
import jalnolix.store.GraphNodeProcessor
import jalnolix.store.NodeTagProcessor
import interceptor.AppEventBusHolder as BusHolder
import io.reactivex.Maybe
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.HttpURLConnection
import java.util.concurrent.atomic.AtomicBoolean
import logging3.Timber as AppLogger
import org.json.JSONObject

/**
 * 知识图谱数据同步：从服务端分批拉取图谱数据并写入本地数据库
 *
 */
class NodeGraphSyncService : EvernoteJobIntentService()
{
    /**
     * Runs the whole synchronous fetch chain inside a Maybe on the io scheduler. An exception
     * escaping fetchGraphBatch reaches SyncErrorCallback, otherwise SyncCompleteCallback runs;
     * both run on the main thread and reset syncing.
     */
    override fun onHandleWork(intent: Intent)
    {
        if (AppLogger.isLoggable(Log.INFO, null))
        {
            AppLogger.log(Log.INFO, null, null, "NodeGraphSyncService_start sync graph data!")
        }

        Maybe.create<Boolean> {
            val nodeCount = GraphDataProvider(AccountUtils.accountManager().account).getNodeCount()
            var lastSync = ""
            // The stored cursor is read only when local nodes already exist; with a node count of
            // 0 the request carries the default instead.
            if (nodeCount > 0)
            {
                val ctx = Evernote.getAppContext()
                // Preference keys are prefixed with the user id, so each account keeps its own
                // cursor and flags.
                lastSync = WithoutAccountPrefs.getString(ctx, "${AccountUtils.accountManager().account.accountInfo.userId}_graph_last_sync_key", "")
            }
            // Returns only after every page has been fetched, because a page with more data
            // recurses before returning.
            fetchGraphBatch(lastSync)
            it.onSuccess(true)
            it.onComplete()
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SyncCompleteCallback, SyncErrorCallback)
    }

    /**
     * Fetches one page for the given cursor. Parse and database failures are caught and logged
     * here, so they end the chain quietly; an exception thrown by execute itself is not caught and
     * propagates to the Maybe.
     */
    private fun fetchGraphBatch(lastSync: String)
    {
        val params = JSONObject().apply { put("lastSync", lastSync) }
        val url = "${TaskUtil.getBaseUrl()}/third/graph/graph/batch/get"
        val apiRequest = BusHolder.getInstance().newRequest().apply {
            // A missing auth token is sent as an empty header value.
            addHeader("auth", AccountUtils.accountManager().account.authToken ?: "")
            body = params.toString()
            url(url)
        }
        val response = apiRequest.execute()
        // Stays empty unless this page was persisted and the server set hasMore, which is what
        // stops the recursion.
        var hasMoreDataLastSync = ""
        with(response)
        {
            if (this == null)
            {
                if (AppLogger.isLoggable(Log.ERROR, null))
                {
                    AppLogger.log(Log.ERROR, null, null, "NodeGraphSyncService_request graph response is null!")
                }
                // return@with leaves only the with block; execution continues to the hasMore
                // check, which finds the cursor empty and stops.
                return@with
            }
            if (code == HttpURLConnection.HTTP_OK && body != null)
            {
                if (AppLogger.isLoggable(Log.INFO, null))
                {
                    AppLogger.log(Log.INFO, null, null, "NodeGraphSyncService_request graph success!")
                }
                try
                {
                    val gson = Gson()
                    val graphDataBean = gson.fromJson(body!!.string(), GraphDataBean::class.java)
                    // Both flags are stored before persisting, so they update even when persisting
                    // this page fails.
                    val ctx = Evernote.getAppContext()
                    //用户是否已授权
                    WithoutAccountPrefs.putBoolean(ctx, "${AccountUtils.accountManager().account.accountInfo.userId}_graph_is_user_authorized_key", graphDataBean.isUserAuthorized)
                    //图谱是否可用
                    WithoutAccountPrefs.putBoolean(ctx, "${AccountUtils.accountManager().account.accountInfo.userId}_graph_can_show_key", graphDataBean.show)
                    // The cursor advances only after the whole page is persisted; on failure the
                    // old cursor stays stored and the next sync sends it again.
                    if (persistGraphData(graphDataBean))
                    {
                        WithoutAccountPrefs.putString(ctx, "${AccountUtils.accountManager().account.accountInfo.userId}_graph_last_sync_key", graphDataBean.lastSync)
                        if (AppLogger.isLoggable(Log.INFO, null))
                        {
                            AppLogger.log(Log.INFO, null, null, "NodeGraphSyncService_process graph data to database success!")
                        }
                        //是否还有更多数据没同步，需要继续同步
                        if (graphDataBean.hasMore)
                        {
                            if (AppLogger.isLoggable(Log.INFO, null))
                            {
                                AppLogger.log(Log.INFO, null, null, "NodeGraphSyncService_has more data need sync!")
                            }
                            // Example: a page with hasMore true and lastSync C leads to
                            // fetchGraphBatch(C); a null lastSync becomes empty and ends the
                            // chain.
                            hasMoreDataLastSync = graphDataBean.lastSync ?: ""
                        }
                    }
                    else
                    {
                        if (AppLogger.isLoggable(Log.ERROR, null))
                        {
                            AppLogger.log(Log.ERROR, null, null, "NodeGraphSyncService_process graph data to database fail!")
                        }
                    }
                }
                catch (e: Throwable)
                {
                    // Because Throwable is caught here, the Maybe still reports success and
                    // SyncCompleteCallback runs even when this page was not stored.
                    if (AppLogger.isLoggable(Log.ERROR, null))
                    {
                        val error = "NodeGraphSyncService_parse graph data error:$e"
                        AppLogger.log(Log.ERROR, null, null, error)
                    }
                }
            }
            else
            {
                if (AppLogger.isLoggable(Log.ERROR, null))
                {
                    val error = "NodeGraphSyncService_response graph data error,error code${code}"
                    AppLogger.log(Log.ERROR, null, null, error)
                }
                // Error responses release their body here without reading it.
                body?.close()
            }
        }
        if (!StringUtils.isEmpty(hasMoreDataLastSync))
        {
            // Each further page adds one stack frame, since this is a direct recursive call.
            fetchGraphBatch(hasMoreDataLastSync)
        }
    }


    /**
     * Writes one page in the fixed order tags, nodes, edges and returns true only if every stage
     * succeeds. A stage runs only after the previous one succeeded; nothing already written is
     * undone here when a later stage fails.
     */
    private fun persistGraphData(graphDataBean: GraphDataBean): Boolean
    {
        val graphTags = graphDataBean.tags
        val tagProcessor = NodeTagProcessor(AccountUtils.accountManager().account)

        if (AppLogger.isLoggable(Log.INFO, null))
        {
            val tipText = "GraphNodeHelper_need insert tags total size is ${graphTags.size}!"
            AppLogger.log(Log.INFO, null, null, tipText)
        }
        // An empty tag list counts as success and skips the writer.
        if (graphTags.isEmpty() || tagProcessor.insertAll(graphTags))
        {
            val graphNodes = graphDataBean.nodes
            val nodeProcessor = GraphNodeProcessor(AccountUtils.accountManager().account)

            if (AppLogger.isLoggable(Log.INFO, null))
            {
                val tipText = "GraphNodeHelper_need process GraphNodes total size is ${graphNodes.size}!"
                AppLogger.log(Log.INFO, null, null, tipText)
            }
            // 依次处理需要新增、更新、删除的节点，任一步失败则整体失败
            val nodesProcessed = if (graphNodes.isEmpty())
            {
                true
            }
            else
            {
                // Splits the page's nodes into subsets, where an empty subset counts as success.
                // filterUpdated runs only after the inserts are written, and filterDeleted only
                // after the updates.
                val insertNodes: List<GraphNode> = nodeProcessor.filterInserted(graphNodes)
                if (AppLogger.isLoggable(Log.INFO, null))
                {
                    AppLogger.log(Log.INFO, null, null, "GraphNodeHelper_need insert to db node size is ${insertNodes.size} !")
                }
                if (insertNodes.isEmpty() || nodeProcessor.insertAll(insertNodes))
                {
                    val updateNodes: List<GraphNode> = nodeProcessor.filterUpdated(graphNodes)
                    if (AppLogger.isLoggable(Log.INFO, null))
                    {
                        AppLogger.log(Log.INFO, null, null, "GraphNodeHelper_need update to db node size is ${updateNodes.size} !")
                    }
                    if (updateNodes.isEmpty() || nodeProcessor.insertAll(updateNodes))
                    {
                        val deleteNodes: List<GraphNode> = nodeProcessor.filterDeleted(graphNodes)
                        if (AppLogger.isLoggable(Log.INFO, null))
                        {
                            AppLogger.log(Log.INFO, null, null, "GraphNodeHelper_need delete to db node size is ${deleteNodes.size} !")
                        }
                        deleteNodes.isEmpty() || nodeProcessor.deleteAll(deleteNodes)
                    }
                    else
                    {
                        false
                    }
                }
                else
                {
                    false
                }
            }
            // Edges are processed only once every node write succeeded.
            if (nodesProcessed)
            {
                val graphEdges = graphDataBean.edges
                val edgeProcessor = GraphEdgeProcessor(AccountUtils.accountManager().account)

                if (AppLogger.isLoggable(Log.INFO, null))
                {
                    val tipText = "GraphNodeHelper_need process GraphEdges total size is ${graphEdges.size}!"
                    AppLogger.log(Log.INFO, null, null, tipText)
                }
                // The helpers return true for empty subsets; && stops at the first failing write,
                // and each later filter is evaluated only after the earlier write ran.
                return graphEdges.isEmpty() ||
                        (insertEdges(edgeProcessor.filterInserted(graphEdges), edgeProcessor) &&
                                updateEdges(edgeProcessor.filterUpdated(graphEdges), edgeProcessor) &&
                                deleteEdges(edgeProcessor.filterDeleted(graphEdges), edgeProcessor))
            }
        }
        // Reached when the tag insert or any node stage fails.
        return false
    }


    companion object
    {
        // Shared with the two callbacks: true from a successful startSync until one of them resets
        // it.
        internal val syncing = AtomicBoolean(false)

        // Only one caller can move the flag from false to true, so concurrent calls enqueue at
        // most one job. When the user is not logged in, compareAndSet is never evaluated and the
        // flag stays unchanged.
        fun startSync()
        {
            //开启数据同步有两个条件：1.已经登录 2.没有在同步
            if (AccountUtils.accountManager().isLoggedIn() && syncing.compareAndSet(false, true))
            {
                EvernoteJobIntentService.JobEnqueuer.enqueue(NodeGraphSyncService::class.java, Intent())
            }
            else
            {
                if (AppLogger.isLoggable(Log.INFO, null))
                {
                    val tipText = "NodeGraphSyncService_sync node graph data stop,  isSyncing is:$syncing"
                    AppLogger.log(Log.INFO, null, null, tipText)
                }
            }
        }
    }


}
