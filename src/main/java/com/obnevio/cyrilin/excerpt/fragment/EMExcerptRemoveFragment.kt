/*
 * Lists excerpts in a three-column grid where the user marks items for removal, then asks the view
 * model to remove the marked ones while the marker's BLE connection is ReadyToTalk. The view model
 * drives the screen through four observed streams (excerpts, removed position, status, progress),
 * and the marker state flow is collected alongside them. Status 4 opens a non-cancelable dialog
 * and stores its view and progress bar in fields. Later progress updates and status 5 or 6 write
 * into those fields, and the dialog is dismissed two seconds after 5 or 6. The remove button's
 * enabled state follows whether the view model holds pending excerpts, and all view, adapter and
 * dialog references are dropped in onDestroyView.
 */
package com.obnevio.cyrilin.excerpt.fragment

import android.graphics.Color
import android.os.Bundle
import android.util.Log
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
import com.evernote.ui.EvernoteFragment
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.databinding.LayoutFragmentCyrilinExcerptRemoveBinding
import com.obnevio.cyrilin.excerpt.adapter.EMExcerptsRemoveAdapter
import com.obnevio.cyrilin.excerpt.event.ExcerptRemoveEvent
import com.obnevio.cyrilin.excerpt.model.EMExcerptItemModel
import com.obnevio.cyrilin.excerpt.vm.EMExcerptRemoveViewModel
import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent
import cyrilin.model.BleConnectionState
import com.obnevio.rxbus.RxBus as EventPoster
import logging3.Timber as Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ext.android.viewModel

class EMExcerptRemoveFragment : EvernoteFragment() {

    /**
     * Set in onCreateView and nulled in onDestroyView; every use goes through a safe call, so work
     * arriving after the view is gone does nothing.
     */
    var binding: LayoutFragmentCyrilinExcerptRemoveBinding? = null
    private val tag = "EMExcerptRemoveFragment"

    /**
     * Caches views by layout id. getOrPut on a nullable value map runs the lookup again when the
     * stored value is null, so a null binding result is never kept.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    private val viewModel: EMExcerptRemoveViewModel by viewModel()
    private var adapter: EMExcerptsRemoveAdapter? = null
    /**
     * One listener instance is shared by every adapter item, and each item finds its model through
     * the view's tag.
     */
    private val itemClickListener = View.OnClickListener { onItemActionClick(it) }

    /**
     * These three fields are non-null only while the status 4 dialog exists. A null
     * removeStateView is how setRemoveFailedState tells that no dialog was shown.
     */
    internal var removeProgressBar: ProgressBar? = null
    var removeStateDialog: AlertDialog? = null
    var removeStateView: View? = null

    override fun getToolbarTitle(): String {
        return resources.getString(R.string.marker_remove)
    }

    override fun getFragmentName(): String = ""

    override fun getDialogId(): Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = LayoutFragmentCyrilinExcerptRemoveBinding.inflate(
            inflater,
            container,
            false
        )
        binding?.apply {
            (widgetToolbar as Toolbar).let { toolbar ->
                setupToolbar(toolbar)
                toolbar.setTitleTextColor(Color.parseColor("#ff2f3134"))
            }
            tvActionRemove.setOnClickListener { view ->
                onRemoveClick(view)
            }
            // Three columns per row.
            recyclerView.layoutManager = GridLayoutManager(mActivity, 3)
        }
        // Observers are bound to viewLifecycleOwner, so they stop with the view rather than the
        // fragment.
        viewModel.excerpts.observe(viewLifecycleOwner) { bindExcerpts(it) }
        viewModel.removedPosition.observe(viewLifecycleOwner) { onItemRemoved(it) }
        viewModel.status.observe(viewLifecycleOwner) { onRemoveStateChanged(it) }
        viewModel.progress.observe(viewLifecycleOwner) { updateRemoveProgress(it) }
        // launchWhenResumed suspends the collection while the view is not resumed. Because the
        // flow exposes value, it is read as a state flow that hands the current state to a new
        // collector.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            MarkerStatusControllerComponent.markerStateFlow.collect {
                handleMarkerState(it)
            }
        }
        // Runs after the observers are registered, so the loaded list reaches bindExcerpts.
        viewModel.loadExcerpts()
        return binding?.root
    }

    private fun bindExcerpts(list: List<EMExcerptItemModel>?) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "EVER_MARKER: $tag hideLoadingView")
        }
        // UI changes here are queued on the main dispatcher rather than applied inline.
        lifecycleScope.launch(Dispatchers.Main) {
            hideLoadingView()
        }
        // A null or empty list shows the empty view and leaves any existing adapter untouched.
        if (list.isNullOrEmpty()) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "EVER_MARKER: $tag showViewEmpty")
            }
            lifecycleScope.launch(Dispatchers.Main) {
                showViewEmpty()
            }
        } else {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "EVER_MARKER: $tag bindExcerpts size=${list.size}")
            }
            // The first non-empty list creates the adapter with a mutable copy. Later lists go
            // through setExcerpts on that same adapter.
            if (adapter == null) {
                adapter = EMExcerptsRemoveAdapter(mActivity, list.toMutableList()).apply {
                    setClickListener(itemClickListener)
                }
                binding?.recyclerView?.adapter = adapter
            } else {
                adapter?.setExcerpts(list)
            }
        }
    }

    internal fun onRemoveClick(view: View) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "EVER_MARKER: $tag tryRemoveInMarker")
        }
        // Removal starts only in ReadyToTalk; any other state shows a disconnected toast. The
        // button is disabled only when removePendingExcerpts reports that there was something to
        // remove.
        if (MarkerStatusControllerComponent.markerStateFlow.value is BleConnectionState.ReadyToTalk) {
            val hasPending = viewModel.removePendingExcerpts()
            if (hasPending) {
                disableRemove()
            }
        } else {
            ToastUtils.show(R.string.txt_tip_marker_disconnected)
        }
    }

    fun onItemRemoved(position: Int) {
        adapter?.notifyItemRemoved(position)
    }

    // 4: removing, 5: remove failed, 6: remove succeeded
    private fun onRemoveStateChanged(status: Int?) {
        when (status) {
            4 -> {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "EVER_MARKER: $tag showRemoveStateDialog")
                }
                // The dialog is built only once the fragment is resumed. Until then the fields
                // stay null, so progress updates arriving earlier are dropped.
                lifecycleScope.launchWhenResumed {
                    val stateView = layoutInflater.inflate(
                        R.layout.layout_state_remove_excerpt_remove,
                        null
                    )
                    removeStateView = stateView
                    removeProgressBar = stateView.findViewById(R.id.pb_state_remove)
                    removeStateDialog = AlertDialog.Builder(mActivity)
                        .setView(stateView)
                        .setCancelable(false)
                        .show()
                }
            }
            // A failure updates the dialog, or shows a toast when no dialog exists, then schedules
            // the dismissal.
            5 -> {
                setRemoveFailedState()
                hideRemoveStateDialogDelayed()
            }
            6 -> {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "EVER_MARKER: $tag setRemoveSuccessState")
                }
                removeStateView?.findViewById<ImageView>(R.id.iv_logo_state_remove)
                    ?.setImageResource(R.drawable.ic_logo_right_green)
                removeStateView?.findViewById<TextView>(R.id.tv_title_state_remove)
                    ?.setText(R.string.txt_remove_success)
                removeStateView?.findViewById<TextView>(R.id.tv_tip_state_remove)
                    ?.visibility = View.GONE
                removeProgressBar?.visibility = View.GONE
                // The success event is posted on the bus before the dialog is hidden, not after
                // the two-second delay.
                EventPoster.getDefault().post(ExcerptRemoveEvent())
                hideRemoveStateDialogDelayed()
            }
        }
    }

    /**
     * Tapping toggles an item between state 2 (not marked) and 3 (marked), adding it to or
     * removing it from the pending set. For example, a tap on a state 2 item sets 3, adds it, and
     * enableRemove then turns the button on. Other states are left unchanged, but the view is
     * still rebound and the button re-evaluated.
     */
    internal fun onItemActionClick(view: View) {
        if (view.tag is EMExcerptItemModel) {
            val tag = view.tag as EMExcerptItemModel
            when (tag.actionState) {
                2 -> {
                    tag.actionState = 3
                    viewModel.addPendingExcerpt(tag)
                }
                3 -> {
                    tag.actionState = 2
                    viewModel.removePendingExcerpt(tag)
                }
                else -> {
                }
            }
            adapter?.bindActionView(view, tag.actionState)
            enableRemove()
        }
    }

    private fun updateRemoveProgress(curProgress: Int) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(
                Log.INFO,
                null,
                null,
                "EVER_MARKER: $tag updateRemoveProgress curProgress=$curProgress mRemoveBarProgress=${removeProgressBar}"
            )
        }
        // With no dialog showing, the bar is null and the progress value is ignored.
        removeProgressBar?.progress = curProgress
    }

    private fun cleanRemoveStateDialog() {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "EVER_MARKER: $tag cleanRemoveStateDialog")
        }
        // Only drops the references; callers dismiss the dialog first.
        removeProgressBar = null
        removeStateDialog = null
        removeStateView = null
    }

    private fun hideLoadingView() {
        viewCache.getOrPut(R.id.vs_loading) {
            binding?.loadingLayout
        }?.let {
            it.visibility = View.GONE
        }
    }

    private fun setRemoveFailedState() {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "EVER_MARKER: $tag setRemoveFailedState")
        }
        // No dialog view means status 5 or a disconnect arrived without a shown dialog, so only a
        // toast is shown.
        if (removeStateView == null) {
            ToastUtils.show(R.string.txt_tip_marker_disconnected)
        } else {
            removeStateView?.findViewById<ImageView>(R.id.iv_logo_state_remove)
                ?.setImageResource(R.drawable.ic_logo_sigh)
            removeStateView?.findViewById<TextView>(R.id.tv_title_state_remove)
                ?.setText(R.string.txt_remove_failed)
            removeStateView?.findViewById<TextView>(R.id.tv_tip_state_remove)
                ?.setText(R.string.txt_tip_check_connect)
            removeProgressBar?.visibility = View.GONE
        }
        // Re-evaluates the button from the pending set, so a failed removal can be retried.
        enableRemove()
    }

    private fun showViewEmpty() {
        viewCache.getOrPut(R.id.vs_empty_view) {
            binding?.emptyView
        }.also {
            it?.visibility = View.VISIBLE
        }
    }

    private fun enableRemove() {
        // Decides only by the pending set. The connection state is checked at click time in
        // onRemoveClick.
        if (viewModel.hasPendingExcerpts) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "EVER_MARKER: $tag enableRemove")
            }
            lifecycleScope.launch(Dispatchers.Main) {
                binding?.tvActionRemove?.isEnabled = true
                binding?.tvActionRemove?.alpha = 1f
            }
        } else {
            disableRemove()
        }
    }

    private fun disableRemove() {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "EVER_MARKER: $tag disableRemove")
        }
        lifecycleScope.launch(Dispatchers.Main) {
            binding?.tvActionRemove?.isEnabled = false
            // A disabled button is dimmed to 30% opacity.
            binding?.tvActionRemove?.alpha = 0.3f
        }
    }

    private fun hideRemoveStateDialogDelayed() {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "EVER_MARKER: $tag hideRemoveStateDialogDelayed")
        }
        // Uses the fragment's lifecycleScope rather than the view's, so the wait survives view
        // recreation but is cancelled with the fragment. The delay runs on Default, and dismissal
        // switches back to Main because dialogs must be touched on the UI thread.
        lifecycleScope.launch(Dispatchers.Default) {
            delay(2_000) // delay and remove dialog
            withContext(Dispatchers.Main) {
                removeStateDialog?.dismiss()
                cleanRemoveStateDialog()
            }
        }
    }

    internal fun handleMarkerState(state: BleConnectionState?) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "EVER_MARKER: $tag handleMarkerState state=$state")
        }
        when (state) {
            is BleConnectionState.ReadyToTalk -> {
                enableRemove()
            }
            is BleConnectionState.Disconnected -> {
                // A disconnect while the dialog is showing counts as a failed removal. Otherwise
                // the button is only re-evaluated.
                if (removeStateDialog?.isShowing == true) {
                    setRemoveFailedState()
                    hideRemoveStateDialogDelayed()
                } else {
                    enableRemove()
                }
            }
            else -> {}
        }
    }

    override fun onDestroyView() {
        // The dialog is dismissed before its references are cleared, and the binding is released
        // before the superclass tears down the view.
        removeStateDialog?.dismiss()
        cleanRemoveStateDialog()
        viewCache.clear()
        adapter = null
        binding = null
        super.onDestroyView()
    }

    /**
     * Static entry points that forward to the private handlers, so callers outside the class can
     * drive the same paths the observers use.
     */
    companion object {
        /** The loaded excerpts, as the excerpts observer binds them. */
        @JvmStatic
        fun bindExcerpts(fragment: EMExcerptRemoveFragment, list: List<EMExcerptItemModel>?) = fragment.bindExcerpts(list)

        /** The remove status (4 removing, 5 failed, 6 done), as the status observer handles it. */
        @JvmStatic
        fun onRemoveStateChanged(fragment: EMExcerptRemoveFragment, status: Int?) = fragment.onRemoveStateChanged(status)

        /** The remove progress, as the progress observer shows it (null is ignored). */
        @JvmStatic
        fun onRemoveProgressChanged(fragment: EMExcerptRemoveFragment, progress: Int?) {
            // A null progress is skipped, because updateRemoveProgress takes a non-null Int.
            progress?.let { fragment.updateRemoveProgress(it) }
        }
    }
}
