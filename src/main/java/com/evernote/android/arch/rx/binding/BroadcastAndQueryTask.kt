/*
 * Adapts three unrelated sources to one RxJava ObservableOnSubscribe, and taskType picks which one
 * feeds the emitter on each subscription. The untyped constructor values any and any2 are cast
 * only inside subscribe, so a wrong runtime type fails with ClassCastException at subscription
 * time. Type 0 registers an EmitterBroadcastReceiver and sets a ReceiverUnregisterer as the
 * emitter's cancellable, so disposing unregisters it. Type 1 hands the emitter to
 * VelviTraNoteDao.subscribeNoteActive. Any other value builds a note graph synchronously, emits it
 * once and completes.
 */
package com.evernote.android.arch.rx.binding

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.evernote.publicinterface.EvernoteLinks
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao
import com.obnevio.jalnolix.command.bean.GraphCommandBean
import com.obnevio.jalnolix.command.bean.GraphCommandFullData
import com.obnevio.jalnolix.command.bean.GraphCommandNode
import com.obnevio.jalnolix.command.bean.GraphConfig
import com.obnevio.jalnolix.query.GraphDataProvider
import com.obnevio.utils.DarkModeUtils
import app.model.ItemSource
import java.util.Locale
import logging3.Timber

class BroadcastAndQueryTask(val any: Any, val any2: Any, val taskType: Int) : io.reactivex.ObservableOnSubscribe<Any> {

    private fun broadcastQuery(context: Context, intentFilter: IntentFilter, emitter: io.reactivex.ObservableEmitter<Intent>) {
        val broadcastReceiver = EmitterBroadcastReceiver(emitter)
        val cancellable = ReceiverUnregisterer(context, broadcastReceiver)
        // On dispose, the emitter calls cancel, which unregisters this same receiver instance from
        // this same context.
        emitter.setCancellable(cancellable)
        context.registerReceiver(broadcastReceiver, intentFilter)
    }

    private fun activeObsQuery(velviTraNoteDao: VelviTraNoteDao, currentNoteGuid: String, emitter: io.reactivex.ObservableEmitter<Boolean>) {
        VelviTraNoteDao.subscribeNoteActive(velviTraNoteDao, currentNoteGuid, emitter)
    }

    private fun guidLocalQuery(currentNoteGuid: String, currentNoteTitle: String, it: io.reactivex.ObservableEmitter<in GraphCommandFullData>) {
        val start = System.currentTimeMillis()
        val graphDataProvider = GraphDataProvider(AccountUtils.accountManager().account)
        val graphCommandBean = GraphCommandBean()
        graphCommandBean.graphConfig = GraphConfig(false, Locale.getDefault().toString(), DarkModeUtils.isDarkMode())
        graphCommandBean.nodes = graphDataProvider.getNodesLinkedToNote(currentNoteGuid)
        // Only edges of ItemSource.USER type for this note are included.
        graphCommandBean.edges = graphDataProvider.getEdgesByNoteAndType(currentNoteGuid, ItemSource.USER.type)
        graphCommandBean.currentNodeGuid = currentNoteGuid
        graphCommandBean.currentNodeTitle = currentNoteTitle
        // This URI string is reused below as the fallback node's internal URL.
        graphCommandBean.currentNodeInternalUrl = EvernoteLinks.buildNoteViewUriForAccount(AccountUtils.accountManager().account, currentNoteGuid, null).toString()
        // Without linked nodes the graph still shows the current note on its own
        if (graphCommandBean.nodes != null && graphCommandBean.nodes!!.isEmpty()) {
            // A null node list is left null; only an empty list is replaced, and the Elvis covers
            // a null URL.
            graphCommandBean.nodes = listOf(
                    GraphCommandNode(currentNoteGuid, currentNoteTitle, graphCommandBean.currentNodeInternalUrl ?: "", "", listOf()))
        }

        val jsonResult = Gson().toJson(graphCommandBean)
        // Exactly one item is emitted, carrying both the JSON text and the bean it came from.
        it.onNext(GraphCommandFullData(jsonResult, graphCommandBean, true))
        it.onComplete()
        // Because onNext can run downstream work synchronously, the logged cost may include that
        // work.
        if (Timber.isLoggable(3, null)) {
            Timber.log(3, null, null, "GraphDataQueryManager_" + "Get graph data with guid cost:${System.currentTimeMillis() - start}")
        }
    }

    /**
     * Dispatches on [taskType]: 0 listens for broadcasts, 1 observes co-space note activity,
     * any other value emits the graph data of a note.
     */
    override fun subscribe(emitter: io.reactivex.ObservableEmitter<Any>) {
        when (taskType) {
            0 -> {
                broadcastQuery(any as Context, any2 as IntentFilter, emitter as io.reactivex.ObservableEmitter<Intent>)
            }
            1 -> {
                activeObsQuery(any as VelviTraNoteDao, any2 as String, emitter as io.reactivex.ObservableEmitter<Boolean>)
            }
            else -> {
                // Here any is the note guid and any2 its title.
                guidLocalQuery(any as String, any2 as String, emitter as io.reactivex.ObservableEmitter<in GraphCommandFullData>)
            }
        }
    }
}
