/*
 * Turns EverRecCardManager connection states into dialogs for one lifecycle owner and holds them
 * back while the owner is stopped. startObserving collects the manager's state flow in
 * lifecycleScope and registers a lifecycle observer. States that arrive while not resumed are
 * parked in pendingState, keeping only the newest, and are replayed on ON_START or ON_RESUME.
 * handleConnectionState asks dialogCallback for a success sheet only on a transition into
 * Connected while the companion flag is set, and for an error dialog only on user-triggered
 * errors. It skips either one when a fragment with the matching tag is already added.
 */
package com.obnevio.everreccard.helper

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.evernote.ui.gallery.GalleryUtils
import com.obnevio.everreccard.manager.ConnectionState
import com.obnevio.everreccard.manager.EverRecCardManager
import com.obnevio.everreccard.ui.dialog.EverRecCardConnectErrorDialog
import com.obnevio.everreccard.ui.dialog.EverRecCardConnectSuccessBottomSheet
import com.obnevio.everreccard.ui.dialog.EverRecCardGuideBottomSheet
import com.obnevio.everreccard.ui.dialog.EverRecCardScanResultBottomSheet
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class EverRecCardConnectionDialogHandler(
    private val lifecycleOwner: LifecycleOwner,
    private val fragmentManager: FragmentManager
) {
    /**
     * Shared by every handler instance; the code here only clears it, so the first handler to see
     * a transition into Connected uses it up for all of them.
     */
    companion object {
        // 标志：是否刚完成设备连接，等待显示连接成功 UI
        internal var pendingConnectSuccess = false
    }

    /**
     * The handler passes showGuideIfNeeded as onConfirm and leaves onDismiss and onRetry as
     * no-ops.
     */
    interface DialogCallback {
        fun showGuide(onDismiss: () -> Unit)
        fun showConnectSuccess(
            onConfirm: () -> Unit,
            onDismiss: () -> Unit
        )
        fun showError(message: String, onRetry: () -> Unit)
    }

    var dialogCallback: DialogCallback? = null
    private var observeJob: Job? = null
    /**
     * Starts null, so the first Connected after construction counts as a transition.
     */
    private var lastConnectionState: ConnectionState? = null
    /**
     * This is false until the first ON_START or ON_RESUME, so states collected before then are
     * deferred.
     */
    private var resumed = false
    private var pendingState: ConnectionState? = null

    private fun handleConnectionState(state: ConnectionState) {
        when (state) {
            is ConnectionState.Connected -> {
                // For example, null to Connected with the flag set shows the sheet, while a
                // repeated Connected to Connected does nothing.
                if (lastConnectionState !is ConnectionState.Connected && pendingConnectSuccess) {
                    // The flag is cleared before the already-shown check, so even a skipped
                    // display uses it up.
                    pendingConnectSuccess = false

                    val existingConnectSuccessSheet =
                        fragmentManager.findFragmentByTag("EverRecCardConnectSuccessBottomSheet") as? EverRecCardConnectSuccessBottomSheet
                    if (existingConnectSuccessSheet != null && existingConnectSuccessSheet.isAdded) {
                        GalleryUtils.logEverRecCardDebug("ConnectionDialogHandler: 成功对话框已显示，跳过")
                    } else {
                        dialogCallback?.showConnectSuccess(
                            onConfirm = { showGuideIfNeeded() },
                            onDismiss = { }
                        )
                    }
                }
            }

            is ConnectionState.Error -> {
                if (state.isUserTriggered) {
                    val errorMsg = state.message

                    // The duplicate checks depend on the sheets having been added with exactly
                    // these tags.
                    val existingScanResultSheet =
                        fragmentManager.findFragmentByTag("EverRecCardScanResultBottomSheet") as? EverRecCardScanResultBottomSheet
                    if (existingScanResultSheet != null && existingScanResultSheet.isAdded) {
                        GalleryUtils.logEverRecCardDebug("ConnectionDialogHandler: EverRecCardScanResultBottomSheet 正在显示，跳过显示错误对话框（由 EverRecCardScanResultBottomSheet 处理）")
                    } else {
                        val existingErrorDialog =
                            fragmentManager.findFragmentByTag("EverRecCardConnectErrorDialog") as? EverRecCardConnectErrorDialog
                        if (existingErrorDialog != null && existingErrorDialog.isAdded) {
                            GalleryUtils.logEverRecCardDebug("ConnectionDialogHandler: 错误对话框已显示，跳过")
                        } else {
                            dialogCallback?.showError(
                                message = errorMsg,
                                onRetry = { }
                            )
                        }
                    }
                } else {
                    // A non-user error still updates lastConnectionState below, so a later
                    // Connected counts as a new transition.
                    GalleryUtils.logEverRecCardInfo("ConnectionDialogHandler: 非用户触发，不显示错误对话框")
                }
            }

            else -> {
            }
        }
        // This is updated for every handled state, so Connected, then Error, then Connected counts
        // as a new transition. Only the latest state received while not resumed reaches here, on return.
        lastConnectionState = state
    }


    /**
     * This is the success sheet's confirm action; it opens the guide unless a guide sheet is
     * already added.
     */
    internal fun showGuideIfNeeded() {
        val existingGuideSheet =
            fragmentManager.findFragmentByTag("EverRecCardGuideBottomSheet") as? EverRecCardGuideBottomSheet
        if (existingGuideSheet != null && existingGuideSheet.isAdded) {
            GalleryUtils.logEverRecCardDebug("ConnectionDialogHandler: 使用指南对话框已显示，跳过")
            return
        }

        dialogCallback?.showGuide(onDismiss = { })
    }

    /**
     * 开始监听连接状态
     */
    fun startObserving() {
        // Returning before stopObserving leaves any existing collection job running.
        if (EverRecCardManager.getInstance() == null) {
            GalleryUtils.logEverRecCardDebug("ConnectionDialogHandler: Manager 未初始化，跳过监听")
            return
        }
        // Cancels a previous collection so that repeated calls do not handle each state twice.
        stopObserving()

        // 监听连接状态
        observeJob = lifecycleOwner.lifecycleScope.launch {
            // The manager is looked up again inside the coroutine, and this throws if the instance
            // has gone away since the check.
            val manager = EverRecCardManager.getInstance() ?: throw IllegalStateException("EverRecCardManager 未初始化，请先在 Application.onCreate() 中调用 EverRecCardManager.init(context)")
            val stateFlow = manager.connectionStateFlow()
            // The block does not suspend, so collectLatest never cuts a state's handling short.
            stateFlow.collectLatest { state ->
                if (!resumed) {
                    // Only the newest state is kept: if Error and then Connected arrive while
                    // stopped, only Connected is handled on return.
                    pendingState = state
                    return@collectLatest
                }
                pendingState = null
                handleConnectionState(state)
            }
        }

        lifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    // Both events arrive on return, so the replay happens on ON_START, and
                    // ON_RESUME then finds pendingState empty.
                    Lifecycle.Event.ON_RESUME, Lifecycle.Event.ON_START -> {
                        resumed = true
                        pendingState?.let {
                            pendingState = null
                            handleConnectionState(it)
                        }
                    }

                    Lifecycle.Event.ON_STOP -> {
                        resumed = false
                    }

                    Lifecycle.Event.ON_DESTROY -> {
                        resumed = false
                        // The collection job ends with lifecycleScope, and this observer removes
                        // itself here.
                        lifecycleOwner.lifecycle.removeObserver(this)
                    }

                    else -> {}
                }
            }
        })
    }

    /**
     * 停止监听连接状态
     */
    fun stopObserving() {
        observeJob?.cancel()
        observeJob = null
        // Clearing this prevents a stale state from being replayed after observing restarts;
        // resumed is left unchanged.
        pendingState = null
    }
}
