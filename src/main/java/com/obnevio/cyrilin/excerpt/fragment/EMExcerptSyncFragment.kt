/*
 * Shows a three-column grid of excerpts that the user picks to send to a marker device over BLE,
 * and runs the send dialog. The view model's excerpts LiveData reaches bindExcerpts, which creates
 * or refills the adapter. Taps go through syncClickListener to onExcerptActionClick, which flips
 * an item between actionState 2 and 3 and edits the view model's pending set. trySync starts a
 * send only when the marker is ReadyToTalk. Both syncState observers and the progress observer
 * drive the button and the dialog. The dialog, its view and its progress bar are created together
 * and nulled together.
 */
package com.obnevio.cyrilin.excerpt.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.obnevio.rxbus.RxBus as EventDispatcher
import com.evernote.ui.EvernoteFragment
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.databinding.LayoutExcerptSettingStateViewBinding
import com.obnevio.databinding.LayoutFragmentCyrilinExcerptSyncBinding
import com.obnevio.cyrilin.excerpt.adapter.EMExcerptsSyncAdapter
import com.obnevio.cyrilin.excerpt.event.ExcerptSyncEvent
import com.obnevio.cyrilin.excerpt.model.EMExcerptItemModel
import com.obnevio.cyrilin.excerpt.vm.EMExcerptSyncViewModel
import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent
import cyrilin.model.BleConnectionState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging3.Timber as AppLogger
import org.koin.androidx.viewmodel.ext.android.viewModel

class EMExcerptSyncFragment : EvernoteFragment() {

    companion object {
        private const val TAG = "EMExcerptSyncFragment"

        /** A sync result (4 sending, 5 failed, 6 done), as the syncState observer handles it. */
        @JvmStatic
        fun handleSyncStateResult(fragment: EMExcerptSyncFragment, state: Int?) = fragment.onSyncStateResult(state)

        /** A sync state, as the syncState observer handles it. */
        @JvmStatic
        fun onSyncStateChanged(fragment: EMExcerptSyncFragment, state: Int?) = fragment.onSyncStateChanged(state)
    }

    /**
     * Set in onCreateView and cleared in onDestroyView; every UI update uses safe calls, so work
     * that finishes after the view is gone changes nothing.
     */
    var binding: LayoutFragmentCyrilinExcerptSyncBinding? = null
        private set
    private val viewModel: EMExcerptSyncViewModel by viewModel()
    /**
     * Set when a non-empty list is bound while the marker is not ready; handleMarkerState reads
     * and clears it.
     */
    private var pendingMarkerReady = false
    /**
     * Built on the first non-empty list and nulled in onDestroyView, so a recreated view gets a
     * new adapter.
     */
    var excerptsAdapter: EMExcerptsSyncAdapter? = null
    /**
     * Non-null only between a sync result of 4, which builds the dialog, and cleanSyncStateDialog.
     */
    var syncProgressBar: ProgressBar? = null
    var syncStateDialog: AlertDialog? = null
    // 跟随syncStateDialog一起创建和销毁
    var syncStateView: View? = null

    /**
     * One listener shared by all items; the clicked view's tag must be an Int position, or the
     * click is ignored.
     */
    private val syncClickListener = View.OnClickListener { onExcerptActionClick(it) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = LayoutFragmentCyrilinExcerptSyncBinding.inflate(inflater, container, false).apply {
            (toolbar as Toolbar).let {
                setupToolbar(it)
                it.setTitleTextColor(Color.parseColor("#ff2f3134"))
            }
            btnSync.setOnClickListener {
                trySync(it)
            }

            // Three columns, so nine excerpts fill three rows.
            rvExcerpts.layoutManager = GridLayoutManager(mActivity, 3)
        }

        viewModel.excerpts.observe(viewLifecycleOwner, ::bindExcerpts)
        viewModel.progress.observe(viewLifecycleOwner, ::updateSyncProgress)
        viewModel.getSyncCount().observe(viewLifecycleOwner, ::onSyncCountChanged)
        // Both observers get every syncState value: this one relabels the button, the next one
        // opens, updates or closes the dialog.
        viewModel.syncState.observe(viewLifecycleOwner, ::onSyncStateChanged)
        viewModel.syncState.observe(viewLifecycleOwner, ::onSyncStateResult)

        // Collection is suspended while the view lifecycle is below RESUMED, so marker changes
        // apply the UI only while the screen is resumed.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            MarkerStatusControllerComponent.markerStateFlow.collect { handleMarkerState(it) }
        }
        // Called after the observers are registered, so the loaded list reaches bindExcerpts.
        viewModel.loadExcerpts()

        return binding?.root
    }

    private fun updateSyncProgress(curProgress: Int) {
        if (AppLogger.isLoggable(4, null)) AppLogger.log(4, null, null, "EVER_MARKER: $TAG updateSyncProgress curProgress=$curProgress mSyncBarProgress=$syncProgressBar")
        // Progress that arrives before the dialog exists, or after it is cleaned, is dropped.
        syncProgressBar?.progress = curProgress
    }

    override fun onDestroyView() {
        // Dismiss comes first because cleanSyncStateDialog only drops references and would leave a
        // showing dialog unreachable.
        syncStateDialog?.dismiss()
        cleanSyncStateDialog()
        excerptsAdapter = null
        binding = null
        super.onDestroyView()
    }

    override fun getFragmentName(): String = ""

    override fun getDialogId(): Int = 0

    override fun getToolbarTitle(): String = this.resources.getString(R.string.sync)

    internal fun trySync(view: View) {
        if (AppLogger.isLoggable(4, null)) AppLogger.log(4, null, null, "EVER_MARKER: $TAG trySync")
        // A send needs the marker in ReadyToTalk; any other state only shows the disconnected
        // toast.
        if (MarkerStatusControllerComponent.markerStateFlow.value is BleConnectionState.ReadyToTalk) {
            // 如果有同步任务，禁用同步按钮
            if (viewModel.syncPendingExcerpts()) {
                // The button stays enabled when syncPendingExcerpts returns false; refreshSyncUi
                // or onSyncCountChanged enable it again later.
                disableSync()
            }
        } else {
            ToastUtils.show(R.string.txt_tip_marker_disconnected)
        }
    }

    internal fun onExcerptActionClick(clickView: View) {
        if (clickView.tag is Int) {
            val tag = clickView.tag as Int
            // If the lookup throws, for example on a position outside the list, the failure result
            // skips onSuccess and the click does nothing. With no adapter it succeeds with null,
            // so no branch matches.
            val excerpt = try {
                excerptsAdapter?.excerpts?.get(tag).let {
                    Result.success(it)
                }
            } catch (throwable: Throwable) {
                Result.failure(throwable)
            }
            excerpt.onSuccess {
                when (it?.actionState) {
                    // State 2 is unselected. Selecting is capped at 6: with 6 already pending, a
                    // seventh tap shows a toast. Because onSuccess is inline, the return leaves
                    // onExcerptActionClick, so the item and the button are not refreshed.
                    2 -> {
                        // 超出同步上限提示
                        if (viewModel.pendingExcerpts.size >= 6) {
                            ToastUtils.show(R.string.txt_tip_sync_to_cyrilin)
                            return
                        }
                        it.actionState = 3
                        viewModel.addPendingExcerpt(it)
                    }
                    // State 3 is selected; tapping again unselects it and removes it from the
                    // pending set.
                    3 -> {
                        it.actionState = 2
                        viewModel.removePendingExcerpt(it)
                    }
                }
                // Any other state leaves actionState unchanged, but the item view and button are
                // still redrawn.
                excerptsAdapter?.updateSyncState(clickView, it?.actionState)
                refreshSyncUi()
            }
        }
    }

    fun bindExcerpts(excerpts: List<EMExcerptItemModel>?) {
        if (AppLogger.isLoggable(4, null)) AppLogger.log(4, null, null, "EVER_MARKER: $TAG hideLoadingView")
        // The loading view is hidden on every result, including an empty one.
        lifecycleScope.launch(Dispatchers.Main) {
            binding?.loading?.visibility = View.GONE
        }
        // A null or empty list only shows the empty view; the adapter stays as it was and the
        // in-marker check is skipped.
        if (excerpts.isNullOrEmpty()) {
            if (AppLogger.isLoggable(4, null)) AppLogger.log(4, null, null, "EVER_MARKER: $TAG showViewEmpty")
            lifecycleScope.launch(Dispatchers.Main) {
                binding?.viewEmpty?.visibility = View.VISIBLE
            }
        } else {
            if (AppLogger.isLoggable(4, null)) AppLogger.log(4, null, null, "EVER_MARKER: $TAG bindExcerpts size=${excerpts.size}")
            if (excerptsAdapter == null) {
                // The adapter gets a mutable copy, so later changes to the adapter's list do not
                // touch the LiveData value.
                excerptsAdapter = EMExcerptsSyncAdapter(
                    mActivity,
                    excerpts.toMutableList()
                ).apply {
                    setClickListener(syncClickListener)
                }
                binding?.rvExcerpts?.adapter = excerptsAdapter
            } else {
                excerptsAdapter?.setExcerpts(excerpts)
            }

            // 标记笔未就绪时先记下，待就绪后在handleMarkerState中再执行
            if (MarkerStatusControllerComponent.markerStateFlow.value !is BleConnectionState.ReadyToTalk) {
                if (AppLogger.isLoggable(4, null)) AppLogger.log(4, null, null, "EVER_MARKER: $TAG marker is not ready, check later")
                pendingMarkerReady = true
            } else {
                // The marker is already ready, so the in-marker check runs at once and
                // pendingMarkerReady stays unchanged.
                viewModel.checkExcerptInMarker()
            }
        }
    }

    private  fun onSyncStateChanged(state: Int?) {
        lifecycleScope.launchWhenResumed {
            // Waiting and syncing get their own labels; every other state, including null, shows
            // the send label.
            binding?.btnSync?.text = when(state) {
                EMExcerptSyncViewModel.SYNC_STATE_WAITING -> resources.getString(R.string.txt_button_waiting)
                EMExcerptSyncViewModel.SYNC_STATE_SYNCING -> resources.getString(R.string.txt_button_syncing)
                else -> resources.getString(R.string.txt_button_send)
            }
        }
    }

    internal fun onSyncCountChanged(pendingCount: Int?) {
        lifecycleScope.launchWhenResumed {
            // For example, a count of 2 enables the button at full alpha and puts 2 into the count
            // text; a null or 0 count disables it at alpha 0.3.
            binding?.btnSync?.isEnabled = (pendingCount != null && pendingCount > 0)
            binding?.btnSync?.alpha = if (pendingCount != null && pendingCount > 0) 1.0f else 0.3f
            binding?.tvSyncNum?.text = resources.getString(R.string.format_count_select, pendingCount)
        }
    }

    private fun onSyncStateResult(state: Int?) {
        when(state) {
            // A result of 4 builds a new dialog view each time and keeps its root and progress bar
            // in fields, so later results can update them.
            4 -> {
                if (AppLogger.isLoggable(4, null)) AppLogger.log(4, null, null, "EVER_MARKER: $TAG showSyncStateDialog")
                lifecycleScope.launchWhenResumed {
                    val synStateViewBinding = LayoutExcerptSettingStateViewBinding.inflate(LayoutInflater.from(mActivity))
                    synStateViewBinding.ivLogoStateSync.setImageResource(R.drawable.ic_logo_sync)
                    synStateViewBinding.tvTitleStateSync.setText(R.string.txt_sending)
                    synStateViewBinding.tvTipStateSync.setText(R.string.txt_running_sync_to_marker)
                    synStateViewBinding.progressState.visibility = View.VISIBLE
                    syncStateView = synStateViewBinding.root
                    syncProgressBar = synStateViewBinding.progressState
                    val dialog: AlertDialog = AlertDialog.Builder(mActivity).run {
                        setView(syncStateView)
                        // With setCancelable(false), back presses and outside touches do not
                        // cancel the dialog, so this listener runs only on an explicit cancel().
                        // It then pauses the view model and drops the references.
                        setOnCancelListener {
                            viewModel.paused = true
                            cleanSyncStateDialog()
                        }
                        setCancelable(false)
                        create()
                    }
                    syncStateDialog = dialog
                    dialog.show()
                }
            }
            // A result of 5 or 6 updates the same dialog in place and closes it after the delay.
            5 -> {
                setSyncFailedState()
                hideSyncStateDialogDelayed()
            }
            6 -> {
                setSyncSuccessState()
                hideSyncStateDialogDelayed()
            }
        }
    }

    private fun hideSyncStateDialogDelayed() {
        if (AppLogger.isLoggable(4, null)) AppLogger.log(4, null, null, "EVER_MARKER: $TAG hideSyncStateDialogDelayed")
        // Waits 2000 ms off the main thread, then dismisses on Main. The job runs in the
        // fragment's lifecycleScope, so it stops if the fragment is destroyed first.
        lifecycleScope.launch(Dispatchers.Default) {
            delay(2000)
            // 延迟一定时间后关闭syncStateDialog
            withContext(Dispatchers.Main) {
                syncStateDialog?.dismiss()
                cleanSyncStateDialog()
            }
        }
    }

    private fun setSyncSuccessState() {
        if (AppLogger.isLoggable(4, null)) AppLogger.log(4, null, null, "EVER_MARKER: $TAG setSyncSuccessState")
        // The view changes apply only if a dialog view exists, but the success event is posted and
        // the button refreshed either way.
        syncStateView?.let {
            it.findViewById<ImageView>(R.id.iv_logo_state_sync)?.setImageResource(R.drawable.ic_logo_right_green)
            it.findViewById<TextView>(R.id.tv_title_state_sync)?.setText(R.string.txt_sync_complete)
            it.findViewById<TextView>(R.id.tv_tip_state_sync)?.setText(R.string.txt_tip_sync_complete)
        }
        syncProgressBar?.visibility = View.GONE
        // Posts on the default bus, so any other subscriber can react to a finished sync.
        EventDispatcher.getDefault().post(ExcerptSyncEvent())
        refreshSyncUi()
    }

    private fun setSyncFailedState() {
        if (AppLogger.isLoggable(4, null)) AppLogger.log(4, null, null, "EVER_MARKER: $TAG setSyncFailedState")
        syncStateView?.let {
            it.findViewById<ImageView>(R.id.iv_logo_state_sync)?.setImageResource(R.drawable.ic_logo_sigh)
            it.findViewById<TextView>(R.id.tv_title_state_sync)?.setText(R.string.txt_sync_failed)
            it.findViewById<TextView>(R.id.tv_tip_state_sync)?.setText(R.string.txt_tip_check_connect)
            syncProgressBar?.visibility = View.GONE
        } ?: ToastUtils.show(R.string.txt_tip_marker_disconnected)
        refreshSyncUi()
    }

    private fun disableSync() {
        if (AppLogger.isLoggable(4, null)) AppLogger.log(4, null, null, "EVER_MARKER: $TAG disableSync")
        lifecycleScope.launch(Dispatchers.Main) {
            binding?.btnSync?.isEnabled = false
            binding?.btnSync?.alpha = 0.3f
        }
    }

    fun handleMarkerState(state: BleConnectionState) {
        if (AppLogger.isLoggable(4, null)) AppLogger.log(4, null, null, "EVER_MARKER: $TAG handleMarkerState state=$state")

        if (state is BleConnectionState.ReadyToTalk) {
            // Runs the in-marker check once for a list that was bound while the marker was not ready;
            // clearing the flag stops later ReadyToTalk emissions from repeating it.
            if (pendingMarkerReady) {
                viewModel.checkExcerptInMarker()
                pendingMarkerReady = false
            }
            refreshSyncUi()
        } else if (state is BleConnectionState.Disconnected) {
            // A disconnect while the send dialog is showing turns it into the failed state and
            // closes it after the delay; with no dialog shown, only the button and count are
            // refreshed.
            if (syncStateDialog?.isShowing == true) {
                setSyncFailedState()
                hideSyncStateDialogDelayed()
            } else {
                refreshSyncUi()
            }
        }
    }

    private fun refreshSyncUi() {
        // The button state follows the view model's pending set. The count text is set directly,
        // outside the launched block, from pendingCount.
        val canSync = viewModel.hasPendingExcerpts()
        if (canSync) {
            if (AppLogger.isLoggable(4, null)) AppLogger.log(4, null, null, "EVER_MARKER: $TAG enableSync")
            lifecycleScope.launch(Dispatchers.Main) {
                binding?.btnSync?.isEnabled = true
                binding?.btnSync?.alpha = 1.0f
            }
        } else {
            disableSync()
        }

        binding?.tvSyncNum?.text =
            resources.getString(R.string.format_count_select, viewModel.pendingCount)
    }

    /**
     * Only drops the three references; callers that need the dialog closed must dismiss it first.
     */
    private fun cleanSyncStateDialog() {
        if (AppLogger.isLoggable(4, null)) AppLogger.log(4, null, null, "EVER_MARKER: $TAG cleanSyncStateDialog")
        syncProgressBar = null
        syncStateDialog = null
        syncStateView = null
    }

}
