/*
 * Shows a sync progress card or a sync result card inside the given container and starts or
 * cancels offline file sync through the manager's sync helper. The init block connects the
 * progress and result observers, which call back into showSyncProgress and showSyncResult, and a
 * lifecycle observer that sets activityVisible and calls requestSync on every resume. While the
 * owner is resumed and the account is logged in, it also posts an equipment search request whose
 * reply goes to BindListCallback. UI changes are launched on the main dispatcher, and all of them
 * act on the one lazily created OfflineCardView.
 */
package com.obnevio.everreccard.helper

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.evernote.Evernote
import com.evernote.ui.ActionClickListener
import com.evernote.ui.ComboClickListener
import com.evernote.ui.gallery.GalleryUtils
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.landing.LandingActionClickListener
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.clipper.ClickDispatcher
import com.obnevio.everheadset.ui.fragment.DialogClickListener2
import com.obnevio.everreccard.manager.EverRecCardManager
import com.obnevio.everreccard.ui.dialog.DialogDismissListener
import com.obnevio.cyrilin.utils.repeatOnLifecycle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import interceptor.AppEventBusHolder
import marker.pen.RalveRixType

/**
 * 在页面容器中展示同步卡片（进度卡片 / 结果卡片），并驱动同步流程。
 */
class EverRecCardHomeCardHelper(
    internal val mActivity: Activity,
    internal val lifecycleOwner: LifecycleOwner,
    private val container: ViewGroup
) {

    /**
     * Created on first use by getCardView and reused afterwards, so progress and result state
     * survive between events.
     */
    private var cardView: OfflineCardView? = null

    private var lastProgress: Int = 0

    /** 当前页面是否可见（onResume/onPause 时更新，用于门禁） */
    internal var activityVisible: Boolean = false

    /** 笔关联服务（用于门禁判断录音状态） */
    internal var cardManager: EverRecCardManager? = null

    /** 离线文件同步助手 */
    internal var offlineSyncHelper: EverRecCardOfflineSyncHelper? = null

    /** 本次同步已完成的文件数（SyncResultObserver 计数，决定同步结果） */
    internal var syncProgress: Int = 0

    init {
        // With no manager instance, the sync helper and the observers stay unset, and requestSync,
        // cancelSync and onDestroy do nothing through their null-safe calls; visibility tracking
        // and the device search still run.
        if (EverRecCardManager.getInstanceOrNull() != null) {
            cardManager = EverRecCardManager.getInstanceOrNull()
                ?: throw IllegalStateException("EverRecCardManager 未初始化，请先在 Application.onCreate() 中调用 EverRecCardManager.init(context)")
            offlineSyncHelper = cardManager!!.getOfflineSyncHelper()
            // Both observers run in lifecycleScope, so they stop when the owner is destroyed.
            lifecycleOwner.lifecycleScope.launch { SyncProgressObserver(this@EverRecCardHomeCardHelper)() }
            lifecycleOwner.lifecycleScope.launch { SyncResultObserver(this@EverRecCardHomeCardHelper)() }
        }

        // activityVisible is the gate that requestSync checks, so sync is only requested while the
        // page is between onResume and onPause.
        lifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                activityVisible = true
                // 每次回到页面时拉取文件列表
                requestSync()
            }

            override fun onPause(owner: LifecycleOwner) {
                activityVisible = false
            }
        })

        lifecycleOwner.lifecycleScope.launch {
            // The search below runs under the RESUMED state, so it is tied to the page being in
            // the foreground rather than running once at creation.
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                if (AccountUtils.accountManager().getAccount().isLoggedIn()) {
                    val callback = BindListCallback(ReconnectLastDeviceAction(this@EverRecCardHomeCardHelper))
                    val type = RalveRixType.EverRecCard.type
                    // With no network, the callback gets failure code 404 and the generic
                    // communications message, and no request is sent.
                    if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                        callback.onFailure(404, Evernote.getAppContext().getString(R.string.generic_communications_error))
                    } else {
                        val params = JSONObject().apply { put("type", type) }
                        val request = AppEventBusHolder.getInstance().newRequest()
                        // If reading the service URL throws, it becomes empty and the request URL
                        // is only the path.
                        val serviceUrl = if (!DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                            try {
                                AccountUtils.accountManager().getAccount().info().getServiceUrl()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                ""
                            }
                        } else {
                            ""
                        }
                        request.url(serviceUrl + "/third/equipment/searchEquipments")
                        // auth stays empty if reading the token throws, and the empty header is
                        // still sent.
                        var auth = ""
                        if (!DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                            try {
                                auth = AccountUtils.accountManager().getAccount().info().getAuthToken()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        request.addHeader("auth", auth)
                        request.body(params.toString())
                        // The reply goes to BindListCallback, which was built around
                        // ReconnectLastDeviceAction for this helper.
                        request.execute(callback)
                    }
                }
            }
        }
    }

    /** 展示结果卡片 */
    internal fun showSyncResult(bool: Boolean) {
        // A success with a card already in the container removes the card instead of showing
        // success. For example, bool=true with the progress card attached calls dismissCard, while
        // bool=false always shows the failure card. Exceptions are swallowed by runCatching.
        lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            runCatching {
                if (bool && container.childCount > 0) {
                    dismissCard()
                    return@launch
                }
                getCardView().showResultCard(bool)
            }
        }
    }

    fun requestSync() {
        // Two gates come first: a hidden page, then a recording in progress. Either one drops the
        // request with only a log line.
        if (!activityVisible) {
            GalleryUtils.logEverRecCardInfo("EverRecCardOfflineCardHelper [同步] 当前Activity不可见，忽略同步")
            return
        }
        if (cardManager?.isRecording() == true) {
            GalleryUtils.logEverRecCardInfo("EverRecCardOfflineCardHelper [同步] 录音笔正在录音，忽略同步")
            return
        }
        GalleryUtils.logEverRecCardInfo("EverRecCardOfflineCardHelper [同步] 开始请求文件列表")
        offlineSyncHelper?.requestSync(false)
    }

    internal fun cancelSync() {
        // The card is removed first, even when nothing is syncing and the cancel is ignored.
        dismissCard()
        if (offlineSyncHelper?.isSyncing() == true) {
            GalleryUtils.logEverRecCardInfo("EverRecCardOfflineCardHelper [取消同步] 用户取消同步操作")
            offlineSyncHelper?.stopSync()
        } else {
            GalleryUtils.logEverRecCardWarn("EverRecCardOfflineCardHelper [取消同步] 当前未在同步中，忽略取消请求")
        }
    }

    internal fun hideTransferPcGuide() {
        lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            getCardView().hideTransferPcGuide()
        }
    }

    /** 释放资源 */
    fun onDestroy() {
        // Stops any running sync before the card is removed, so no progress event arrives for a
        // card that is going away.
        offlineSyncHelper?.let {
            it.stopSync()
            GalleryUtils.logEverRecCardInfo("OfflineSyncHelper 资源已释放")
        }
        dismissCard()
    }

    /** 展示进度卡片（可点击取消） */
    internal fun showSyncProgress(
        progress: Int,
        transferredBytes: Long,
        filesCount: Int,
        totalFilesCount: Int
    ) {
        lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            runCatching {
                // The cancel lambda is bound only when the progress view is first inflated, so
                // later calls pass a lambda that is not used.
                getCardView().showProgressCard(progress, transferredBytes, filesCount, totalFilesCount) {
                    cancelSync()
                }
            }
        }
    }

    /** 移除卡片 */
    fun dismissCard() {
        lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            runCatching {
                // Setting currentlyShown to false lets the next showProgressCard or showResultCard
                // attach its view again. Calling getCardView here creates the OfflineCardView if
                // it does not exist yet.
                if (container.childCount > 0) {
                    container.removeAllViews()
                }
                getCardView().currentlyShown = false
            }
        }
    }

    fun getCardView(): OfflineCardView {
        return cardView ?: OfflineCardView().also { cardView = it }
    }

    /**
     * The negative button only dismisses the dialog. The positive button hands onConfirm to
     * DialogClickListener2 with type 2.
     */
    private fun showCancelTransferDialog(onConfirm: () -> Unit) {
        ENAlertDialogBuilder(mActivity)
            .setTitle(R.string.everreccard_cancel_transfer_confirm_title)
            .setNegativeButton(R.string.everreccard_cancel_transfer_continue, DialogDismissListener.INSTANCE)
            .setPositiveButton(
                R.string.everreccard_cancel_transfer_cancel,
                DialogClickListener2(onConfirm, 2)
            )
            .create().show()
    }

    /**
     * Holds the two inflated views, the progress view and the result view, and reuses them.
     * currentlyShown records which one is attached, so repeated events update text in place
     * instead of re-adding views.
     */
    inner class OfflineCardView {
        /** true：进度卡片在容器中；false：结果卡片在容器中或卡片已移除；null：尚未展示 */
        var currentlyShown: Boolean? = null
        private var cardView: View? = null
        private var resultView: View? = null

        /** 进度转场：上次事件的已完成字节数 */
        private var lastBytes: Long = 0L

        /** 进度转场：上次事件的时间戳（ms） */
        private var lastTimeMillis: Long = 0L

        @SuppressLint("SetTextI18n")
        fun showProgressCard(
            progress: Int,
            transferredBytes: Long,
            filesCount: Int,
            totalFilesCount: Int,
            onCancel: () -> Unit
        ) {
            // Inflation, click binding and the large-file guide check happen only on the first
            // progress event. Later events only refresh the text and the progress bar.
            if (cardView == null) {
                cardView = View.inflate(mActivity, R.layout.everreccard_offline_card, null).also { view ->
                    view.findViewById<ImageView>(R.id.everreccard_card_offline_cancel)
                        ?.setOnClickListener(
                            ComboClickListener(this@EverRecCardHomeCardHelper, onCancel, 2)
                        )
                    view.findViewById<TextView>(R.id.transfer_pc_help)?.also {
                        it.paintFlags = it.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                        it.setOnClickListener(LandingActionClickListener(this@EverRecCardHomeCardHelper, 5))
                    }
                    view.findViewById<ImageView>(R.id.close_transfer_pc_guide)
                        ?.setOnClickListener(ActionClickListener(this, 6))
                }
                // checkTransferGuide launches its change on the main dispatcher, so the guide's
                // visibility is set after this call returns.
                checkTransferGuide()
            }
            cardView?.let { view ->
                view.findViewById<TextView>(R.id.everreccard_card_offline_title)?.text =
                    mActivity.getString(R.string.everreccard_sync_data_with_count, filesCount, totalFilesCount)
                view.findViewById<ProgressBar>(R.id.everreccard_card_offline_progressbar).progress = progress
                view.findViewById<TextView>(R.id.everreccard_card_offline_progress).text = "$progress%"
                val now = System.currentTimeMillis()
                // Speed is only computed when an earlier event exists, meaning lastTimeMillis is
                // at least 1 and earlier than now. The first event shows 0.0. For example, going
                // from 102400 to 204800 bytes over 2000 ms gives 100 KB / 2 s = 50.0 KB/s.
                val speedKbPerS = if (lastTimeMillis in 1L until now) {
                    // A byte count that goes down counts as zero, so the speed is never negative.
                    val deltaBytes = (transferredBytes - lastBytes).coerceAtLeast(0L)
                    val deltaSec = (now - lastTimeMillis) / 1000.0
                    ((deltaBytes.toDouble() / 1024.0) / deltaSec).takeIf { deltaSec > 0 } ?: 0.0
                } else {
                    0.0
                }
                // These values are never reset in this class, so the first event after a pause
                // compares against the previous sync's last values.
                lastBytes = transferredBytes
                lastTimeMillis = now
                view.findViewById<TextView>(R.id.everreccard_card_offline_speed)
                    ?.let { it.text = "%.1f KB/s".format(speedKbPerS); it.visibility = View.VISIBLE }
            }
            // The view is attached only if the progress card is not already marked as shown.
            // removeAllViews swaps out a result card or any other child.
            if (currentlyShown != true && cardView != null) {
                currentlyShown = true
                container.removeAllViews()
                container.addView(cardView)
            }
        }

        fun showTransferPcGuide() {
            cardView?.findViewById<View>(R.id.container_transfer_pc_guide)?.visibility = View.VISIBLE
        }

        /**
         * Does the same as hideTransferPcGuide and ignores its argument.
         */
        fun onGuideCloseClick(view: View) {
            cardView?.findViewById<View>(R.id.container_transfer_pc_guide)?.visibility = View.GONE
        }

        fun hideTransferPcGuide() {
            cardView?.findViewById<View>(R.id.container_transfer_pc_guide)?.visibility = View.GONE
        }

        fun showResultCard(isSuccess: Boolean) {
            // Inflated once. Each call below sets the icon and both texts for the given outcome,
            // and binds the close button to ClickDispatcher type 6.
            if (resultView == null) {
                resultView = View.inflate(mActivity, R.layout.everreccard_offline_card_result, null)
            }
            resultView?.let { view ->
                view.findViewById<ImageView>(R.id.ic_everreccard_sync_result)
                    .setImageResource(
                        if (isSuccess) R.drawable.ic_cyrilin_sync_success
                        else R.drawable.ic_cyrilin_sync_failed
                    )
                view.findViewById<TextView>(R.id.tv_everreccard_sync_result).setText(
                    if (isSuccess) R.string.everreccard_minicard_sync_success
                    else R.string.everreccard_minicard_sync_failed
                )
                view.findViewById<TextView>(R.id.tv_everreccard_sync_result_desc).setText(
                    if (isSuccess) R.string.everreccard_minicard_sync_success_desc
                    else R.string.everreccard_sync_failed_desc
                )
                view.findViewById<View>(R.id.everreccard_sync_close).setOnClickListener(
                    ClickDispatcher(this@EverRecCardHomeCardHelper, 6)
                )
            }
            // The container switches unless the result card is already attached. A null state
            // (nothing shown yet), true (progress card present) or a removed card leads to the
            // result card replacing the container's contents.
            if ((currentlyShown == false && resultView?.parent != null) || resultView == null) return
            currentlyShown = false
            container.removeAllViews()
            container.addView(resultView)
        }
    }

    internal fun checkTransferGuide() {
        // When the sync helper reports a large file, the transfer-to-PC guide is shown; otherwise
        // it is hidden. Both paths post to the main dispatcher.
        if (offlineSyncHelper?.isLargeFile() == true) {
            lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                getCardView().showTransferPcGuide()
            }
        } else {
            hideTransferPcGuide()
        }
    }

    companion object {
        /** The cancel-transfer click (ComboClickListener type 2): asks before cancelling, with onConfirm run on yes. */
        @JvmStatic
        fun showCancelTransferDialog(helper: EverRecCardHomeCardHelper, onConfirm: () -> Unit) =
            helper.showCancelTransferDialog(onConfirm)
    }
}
