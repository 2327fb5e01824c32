/*
 * Shows the offline sync status in a card inside containerView and, from a static entry point,
 * starts note sync and then automatically reconnects a bound Marker. The init block collects the
 * controller's sync event flow and sends start, progress and end states to a lazily created
 * CardView2. That card swaps the container's content between a progress layout and a result
 * layout. clearCard drops the card instance so the next event builds a fresh one.
 * autoConnectMarker either connects directly when there is no network, or starts note sync and
 * waits for a successful SyncDone before fetching the Marker list and connecting.
 */
package com.obnevio.cyrilin.note

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.evernote.client.SyncEvent2
import com.evernote.client.SyncService
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.cyrilin.ble.BleDeviceCache
import com.obnevio.cyrilin.core.MarkerOfflineAndOnlineDataController
import com.obnevio.cyrilin.excerpt.model.PaginationModel
import com.obnevio.cyrilin.net.CyriLinNetRepository
import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent
import com.obnevio.cyrilin.utils.CyriLinTrackHelper
import com.obnevio.task.util.NetworkUtil
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging3.Timber as Logger
import sync.SyncState

/**
 * 笔记首页Marker同步卡片：用于显示离线同步状态
 */
class CyriLinOfflineCardHelper(
    mActivity: Activity,
    lifecycleOwner: LifecycleOwner,
    private val containerView: ViewGroup
) {

    private val activity: Activity = mActivity
    private var cardViewInstance: CardView2? = null

    init {
        // The collection runs in the owner's lifecycleScope, so it stops when that owner is
        // destroyed.
        lifecycleOwner.lifecycleScope.launch {
            MarkerOfflineAndOnlineDataController.syncEventFlow.collect {
                Logger.d { "离线同步状态:$it" }
                when (it) {
                    is SyncState.SyncStart -> {
                        //大于0表示有内容要同步
                        if (it.totalExcerptNumbers != 0L || it.totalBookNumbers != 0) {
                            // The card first appears at 1% and only when excerpts or books are
                            // pending.
                            getCardView().showProgress(1)
                        }
                    }
                    is SyncState.SyncProgress -> {
                        // Progress is only computed when excerpts are pending, so a sync of books
                        // alone never updates the bar. Example: 10 excerpts and 2 books give a
                        // total of 12; with 3 excerpts left, 9 are done, and 9*100/12 = 75
                        // (integer division).
                        if (it.totalExcerptNumbers != 0L) {
                            val total = it.totalExcerptNumbers.toInt() + it.totalBookNumbers
                            val alreadyDone =
                                total - (it.remainUnSyncedExcerptNumbers.toInt() + it.remainUnSyncedBookNumbers)
                            getCardView().showProgress(alreadyDone * 100 / total)
                        }
                    }
                    is SyncState.SyncEnd -> {
                        // The result only replaces a progress card that is currently attached. A
                        // SyncEnd on a new card instance (cardShown null) or after a result has
                        // already been shown does nothing and is not tracked.
                        if (getCardView().cardShown == true) {
                            getCardView().showResult(it.syncResult)

                            CyriLinTrackHelper.track({
                                this.action = "sync_count"
                                // The label is the number of synced excerpts, e.g. 10 total minus
                                // 2 remaining gives "8".
                                this.label = (it.totalExcerptNumbers - it.remainUnSyncedExcerptNumbers).toString()
                            })
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * A new instance is created on first use and again after clearCard.
     */
    fun getCardView(): CardView2 {
        if (cardViewInstance == null) {
            cardViewInstance = CardView2()
        }
        return cardViewInstance!!
    }

    /**
     * The card instance is dropped, so a following showProgress starts fresh and reattaches the
     * card.
     */
    fun clearCard() {
        if (containerView.childCount > 0) {
            containerView.removeAllViews()
        }
        cardViewInstance = null
    }

    /**
     * 离线同步进度卡片
     */
    inner class CardView2 {
        /**
         * Each CardView2 inflates each layout once and reuses it for later updates.
         */
        private var offlineCardView: View? = null
        private var resultCardView: View? = null
        /**
         * Three states: null means nothing has been added yet, true means the progress view is
         * attached, and false means the result view is attached.
         */
        var cardShown: Boolean? = null
            private set

        fun showProgress(progress: Int) {
            if (offlineCardView == null) {
                offlineCardView = View.inflate(activity, R.layout.cyrilin_offline_card, null)
            }
            offlineCardView?.apply {
                val progressBar = findViewById<ProgressBar>(R.id.cyrilin_card_offline_progressbar)
                val progressTv = findViewById<TextView>(R.id.cyrilin_card_offline_progress)
                progressBar.progress = progress
                progressTv.text = "$progress%"
            }
            // Only the first progress call after a new instance or after a result swaps the views
            // in; later calls just update the bar and the text.
            if (cardShown != true && (offlineCardView != null)) {
                cardShown = true
                containerView.removeAllViews()
                containerView.addView(offlineCardView!!)
            }
        }

        fun showResult(isSucc: Boolean) {
            if (resultCardView == null) {
                resultCardView = View.inflate(activity, R.layout.cyrilin_offline_card_result, null)
            }
            resultCardView?.apply {
                findViewById<ImageView>(R.id.ic_cyrilin_sync_result).setImageResource(
                    when (isSucc) {
                        true -> R.drawable.ic_cyrilin_sync_success
                        else -> R.drawable.ic_cyrilin_sync_failed
                    }
                )
                findViewById<TextView>(R.id.tv_cyrilin_sync_result).setText(
                    when (isSucc) {
                        true -> R.string.cyrilin_minicard_sync_success
                        else -> R.string.cyrilin_minicard_sync_failed
                    }
                )
                findViewById<TextView>(R.id.tv_cyrilin_sync_result_desc).setText(
                    when (isSucc) {
                        true -> R.string.cyrilin_minicard_sync_success_desc
                        else -> R.string.cyrilin_sync_failed_desc
                    }
                )
                // Closing empties the container but leaves cardShown false, so the next
                // showProgress attaches the progress view again.
                findViewById<View>(R.id.cyrilin_sync_close).setOnClickListener {
                    containerView.removeAllViews()
                }
            }
            // This mirrors showProgress: the result view is swapped in only when it is not already
            // shown.
            if (cardShown != false && resultCardView != null) {
                cardShown = false
                containerView.removeAllViews()
                containerView.addView(resultCardView!!)
            }
        }
    }

    companion object {
        /**
         * A single repository is shared by all calls and is created on the first Marker list
         * request.
         */
        private val netClientLazy: Lazy<CyriLinNetRepository> = lazy {
            CyriLinNetRepository()
        }

        /**
         * syncStarted marks that a caller is waiting for sync to finish. It is cleared only by a
         * successful SyncDone, so a failed sync leaves it set for the next success.
         */
        private val syncStarted = AtomicBoolean(false)
        /**
         * This stays true once set, so only the first call that gets past the checks subscribes to
         * SyncDone.
         */
        private val connectStarted = AtomicBoolean(false)

        @JvmStatic
        fun autoConnectMarker(activity: AppCompatActivity?) {
            if (activity == null) return
            // The method returns quietly without nearby permission, when a Marker is already
            // connected, or when no Marker MAC is bound.
            if (!com.clj.fastble.utils.EvernoteUtils.hasNearbyPermission()) {
                return
            }
            if (MarkerStatusControllerComponent.isMarkerConnected()) return
            val bindedMac = BleDeviceCache.getBindedMac()
            if (bindedMac.isNullOrEmpty()) return
            // With no network there is no sync and no list request; the last bound Marker is
            // connected directly.
            if (NetworkUtil.isNetworkConnected().not()) {
                Logger.i { "网络不可用,直连上次使用Marker:$bindedMac`" }
                MarkerStatusControllerComponent.directConnect(bindedMac)
                return
            }
            // The flag is set before sync starts, so a SyncDone from this sync or from one already
            // running triggers the connection.
            syncStarted.set(true)
            //开启笔记同步服务
            if (!SyncService.isSyncing(AccountUtils.accountManager().account)) {
                SyncService.startSync(
                    activity,
                    SyncService.SyncOptions(false, SyncService.SyncOptionSource.FOREGROUND),
                    "auto sync before marker conenctjavaClass"
                )
                Logger.i { "首页自动连接启动笔记同步服务" }
            }
            // Later calls only set the flag again and maybe start sync, and the existing
            // subscriber handles connecting.
            if (connectStarted.get()) {
                return
            }

            connectStarted.set(true)

            SyncService.observeEvent(SyncEvent2.SyncDone::class.java)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(
                    { syncDone ->
                        if (syncStarted.get().not()) {
                            // SyncDone events that no autoConnectMarker call is waiting for are
                            // ignored.
                            return@subscribe
                        }
                        if (syncDone.success) {
                            // The flag is cleared, so later syncs do not reconnect until
                            // autoConnectMarker is called again.
                            syncStarted.set(false)
                            Logger.i { "笔记同步服务SyncDone成功,自动连接marker" }
                            // This runs in a process-wide scope, independent of any calling
                            // activity.
                            GlobalScope.launch(Dispatchers.IO) {
                                // The first page of bound Markers is requested with the current
                                // account's token and PaginationModel(20).
                                netClientLazy.value.requestMarkerList(
                                    AccountUtils.accountManager().account.authToken!!,
                                    PaginationModel(20)
                                ).let {
                                    val message = "请求用户绑定marker列表:$it"
                                    // 仅在错误级别可输出时写日志
                                    if (Logger.isLoggable(6, null)) {
                                        Logger.log(6, null, null, "【CyriLin】【BLE】 $message")
                                    }
                                    if (it != null && it.isSuccess()) {
                                        // The device cache is updated from the server list before
                                        // any connection is tried.
                                        BleDeviceCache.updateDevicesFromItems(it.data?.marker)
                                        //直连绑定过的最后一个Marker
                                        if (it.data?.marker?.isNotEmpty() == true) {
                                            // The Marker is only connected when the list is not
                                            // empty; the component picks the last saved Marker
                                            // from it.
                                            MarkerStatusControllerComponent.autoConnectLastSavedMarker(it.data?.marker.orEmpty())
                                        }
                                    }
                                }
                            }
                        }
                    },
                    { Logger.e(it) { "监听同步服务SyncDone异常" } },
                    io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                    io.reactivex.internal.functions.Functions.emptyConsumer()
                )
        }
    }
}
