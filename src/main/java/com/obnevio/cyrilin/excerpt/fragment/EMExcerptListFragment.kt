/*
 * Shows the user's excerpts in a three-column grid, opens the owning note on a tap and offers
 * deletion on a long press. Lists flow from the view model's excerpts LiveData into bindExcerpts,
 * which creates or refreshes the adapter and hands the same list to an optional listener. Bus
 * events and a saved edit empty the shown list and reload it, marking a marker check as owed so it
 * runs once the reload binds. Marker connection states from a shared flow decide when the view
 * model checks excerpts against the marker or clears that state, coordinated through
 * excerptsLoaded, pendingMarkerCheck and markerState.
 */
package com.obnevio.cyrilin.excerpt.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.annotation.Keep
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.evernote.ui.EvernoteFragment
import com.obnevio.databinding.LayoutFragmentCyrilinExcerptListBinding
import com.obnevio.everheadset.bean.RxDeleteNotes
import com.obnevio.cyrilin.excerpt.adapter.EMExcerptListAdapter
import com.obnevio.cyrilin.excerpt.event.ExcerptRemoveEvent
import com.obnevio.cyrilin.excerpt.event.ExcerptSyncEvent
import com.obnevio.cyrilin.excerpt.event.NewExcerptEvent
import com.obnevio.cyrilin.excerpt.model.EMExcerptItemModel
import com.obnevio.cyrilin.excerpt.vm.EMExcerptListViewModel
import com.obnevio.cyrilin.note.dialog.DeleteNoteDialog
import com.obnevio.cyrilin.note.model.CyriLinBookUpdateEvent
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.rxbus.RxBus
import cyrilin.model.BleConnectionState
import flags.FeatureFlags
import com.evernote.util.AccountUtils
import logging3.Timber as Logger
import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent
import org.koin.androidx.viewmodel.ext.android.viewModel

class EMExcerptListFragment : EvernoteFragment() {

    private val TAG = "EMExcerptListFragment"

    private var binding: LayoutFragmentCyrilinExcerptListBinding? = null

    /**
     * Stays false until the first onResume finishes, so that first resume never triggers a marker
     * check of its own.
     */
    private var resumed = false

    /**
     * Set when a marker check is owed but no list is bound yet; bindExcerpts runs the check once
     * and clears it.
     */
    private var pendingMarkerCheck = false

    /**
     * True once a list has been bound; resetExcerpts clears it for the duration of a reload.
     */
    private var excerptsLoaded = false

    /**
     * Only ReadyToTalk and Disconnected are stored here; other states leave it unchanged.
     */
    private var markerState: BleConnectionState? = null

    internal var adapter: EMExcerptListAdapter? = null

    private val viewModel: EMExcerptListViewModel by viewModel()

    /**
     * The view's tag holds the adapter position; runCatching turns an out-of-range position into a
     * log line instead of a crash, and a non-Int tag makes the click do nothing.
     */
    private val itemClickListener = View.OnClickListener { view ->
        if (view.tag is Int) {
            kotlin.runCatching {
                adapter?.excerptList?.get(view.tag as Int)
            }.onFailure {
                logInfo { "mItemActionListener get item info failed" }
            }.onSuccess { itemModel ->
                logInfo { "handleOnExcerptItemClick itemModel=$itemModel" }
                // The item is null when there is no adapter or no list, and then nothing opens.
                itemModel?.let {
                    // Open the note the excerpt belongs to
                    val intent = Intent()
                    intent.putExtra("note_guid", it.guid)
                    intent.putExtra("NOTE_TYPE", 4)
                    intent.putExtra("ACTION_CAUSE", 0)
                    AccountUtils.accountManager().let { it.putAccountExtra(intent, it.getAccount()) }
                    intent.putExtra("SOURCE", it.noteSource)
                    intent.setClass(
                        mActivity.applicationContext,
                        FeatureFlags.NoteActivityProvider.getActivityClass()
                    )
                    handleFragmentAction(this, intent, 2101, null)
                }
            }
        }
    }

    /**
     * Looks the item up the same way as a click and offers the delete dialog for it.
     */
    private val itemLongClickListener = View.OnLongClickListener { view ->
        if (view.tag is Int) {
            kotlin.runCatching {
                adapter?.excerptList?.get(view.tag as Int)
            }.onFailure {
                logInfo { "mItemLongActionListener get item info failed" }
            }.onSuccess { itemModel ->
                logInfo { "handleOnExcerptItemLongClick itemModel=$itemModel" }
                activity?.let {
                    if (itemModel != null) {
                        DeleteNoteDialog(it, itemModel).show()
                    }
                }
            }
        }
        // The long press is always reported as consumed, even when the lookup failed.
        true
    }

    private var excerptsListener: OnExcerptsListener? = null

    /**
     * Receives the same mutable list that was just given to the adapter, once per bind.
     */
    fun interface OnExcerptsListener {

        fun onExcerptsChanged(excerpts: MutableList<EMExcerptItemModel>)
    }

    /**
     * Registration on the bus happens once per created view and is undone in onDestroyView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = LayoutFragmentCyrilinExcerptListBinding.inflate(inflater, container, false).apply {
            recyclerView.layoutManager = GridLayoutManager(mActivity, ITEM_COLUMN_COUNT)
        }

        RxBus.getDefault().register(this)

        viewModel.excerpts.observe(viewLifecycleOwner) { bindExcerpts(it.toMutableList()) }
        // The redraw waits until the fragment is resumed, so a position posted while paused is
        // applied on return.
        viewModel.notifyPosition.observe(viewLifecycleOwner) { position ->
            lifecycleScope.launchWhenResumed {
                adapter?.notifyItemChanged(position)
            }
        }

        // Collection is suspended whenever the view is not resumed, so marker states are handled
        // only while the list is visible.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            MarkerStatusControllerComponent.markerStateFlow.collect { handleMarkerState(it) }
        }

        // The first load leaves pendingMarkerCheck false, so the marker is checked only after it
        // reports ReadyToTalk.
        viewModel.loadExcerpts()

        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        RxBus.getDefault().unregister(this)
    }

    /**
     * The shown list is emptied at once; the owed check then runs in bindExcerpts once the reload
     * arrives.
     */
    internal fun resetExcerpts() {
        excerptsLoaded = false
        pendingMarkerCheck = true
        adapter?.updateExcerptList(mutableListOf())
        viewModel.loadExcerpts()
    }

    /**
     * The adapter can outlive the view, so a later bind updates it in place and attaches it again
     * when a recreated recycler view no longer holds it.
     */
    internal fun bindExcerpts(list: MutableList<EMExcerptItemModel>) {
        excerptsLoaded = true
        logInfo { "bindExcerpts size=${list.size}" }
        if (adapter == null) {
            adapter = EMExcerptListAdapter(mActivity, list)
            adapter?.setOnItemClickListener(itemClickListener)
            adapter?.setOnItemLongClickListener(itemLongClickListener)
            binding?.recyclerView?.adapter = adapter
        } else {
            adapter?.updateExcerptList(list)
            if (binding?.recyclerView?.adapter !== adapter) {
                binding?.recyclerView?.adapter = adapter
            }
        }
        excerptsListener?.onExcerptsChanged(list)
        if (pendingMarkerCheck) {
            logInfo { "initObserver call checkExcerptInMarker" }
            viewModel.checkExcerptInMarker()
            pendingMarkerCheck = false
        }
    }

    fun setExcerptsListener(listener: OnExcerptsListener?) {
        this.excerptsListener = listener
    }

    /**
     * Example: ReadyToTalk before any list is bound only sets pendingMarkerCheck, and the check
     * runs at the next bind; ReadyToTalk followed by Disconnected clears the in-marker state,
     * while a second Disconnected clears nothing because markerState is no longer ReadyToTalk.
     */
    internal fun handleMarkerState(state: BleConnectionState) {
        logInfo { "handleMarkerState state=$state" }
        when (state) {
            is BleConnectionState.ReadyToTalk -> {
                if (excerptsLoaded) {
                    logInfo { "handleMarkerState call checkExcerptInMarker" }
                    viewModel.checkExcerptInMarker()
                } else {
                    pendingMarkerCheck = true
                }
                markerState = state
            }

            is BleConnectionState.Disconnected -> {
                if (markerState is BleConnectionState.ReadyToTalk) {
                    viewModel.clearInMarkerState()
                }
                markerState = state
            }

            else -> Unit
        }
    }

    /**
     * Updates one item from the event's data without reloading the list.
     */
    @Keep
    @RxBusSubscribe
    fun onExcerptUpdateEvent(updateEvent: CyriLinBookUpdateEvent) {
        adapter?.updateItemByAppData(updateEvent.noteGuid, updateEvent.data)
    }

    /**
     * These four bus events all reload the whole list, so each is followed by one marker check
     * once it binds.
     */
    @Keep
    @RxBusSubscribe
    fun onExcerptNewEvent(newExcerptEvent: NewExcerptEvent) {
        logInfo { "onExcerptNewEvent received" }
        resetExcerpts()
    }

    @Keep
    @RxBusSubscribe
    fun onExcerptRemoveEvent(newExcerptEvent: ExcerptRemoveEvent) {
        logInfo { "onExcerptRemoveEvent received" }
        resetExcerpts()
    }

    @Keep
    @RxBusSubscribe
    fun onExcerptSyncEvent(newExcerptEvent: ExcerptSyncEvent) {
        logInfo { "onExcerptSyncEvent received" }
        resetExcerpts()
    }

    @Keep
    @RxBusSubscribe
    fun onNoteDeleteEvent(noteDeleteEvent: RxDeleteNotes) {
        logInfo { "onNoteDeleteEvent received" }
        resetExcerpts()
    }

    /**
     * Later resumes check the marker again only when a list is bound and no check is already owed,
     * since an owed check runs on bind anyway.
     */
    override fun onResume() {
        super.onResume()
        if (excerptsLoaded && !pendingMarkerCheck && resumed) {
            logInfo { "onResume call checkExcerptInMarker" }
            viewModel.checkExcerptInMarker()
        }
        resumed = true
    }

    /**
     * The result of an edit started from the list (the note opened from an excerpt): a saved edit may have changed
     * the excerpts, so the list is read again; a cancelled one leaves it as it is.
     */
    fun handleEditResult(result: ActivityResult) {
        logInfo { "handleEditResult resultCode=${result.resultCode}" }
        if (result.resultCode == Activity.RESULT_OK) {
            resetExcerpts()
        }
    }

    /**
     * Posting defers the scroll until after pending layout passes.
     */
    fun scrollToTop() {
        binding?.recyclerView?.post {
            binding?.recyclerView?.scrollToPosition(0)
        }
    }

    override fun getDialogId(): Int = 0

    override fun getFragmentName(): String {
        return ""
    }

    // The message is only built when info logging is enabled
    private inline fun logInfo(message: () -> String) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "EVER_MARKER: $TAG ${message()}")
        }
    }

    companion object {
        /** An excerpt item's click, as the list adapter's own item listener does. */
        fun onExcerptItemClick(fragment: EMExcerptListFragment, view: View) = fragment.itemClickListener.onClick(view)

        /** A changed excerpt's position: redraws that item once resumed, as the notifyPosition observer does. */
        @JvmStatic
        fun onNotifyPosition(fragment: EMExcerptListFragment, position: Int?) {
            // A null position is ignored.
            if (position == null) return
            fragment.lifecycleScope.launchWhenResumed {
                fragment.adapter?.notifyItemChanged(position)
            }
        }

        /** Empties the shown excerpt list, as resetExcerpts does before a reload. */
        @JvmStatic
        fun clearAdapter(fragment: EMExcerptListFragment) {
            fragment.adapter?.updateExcerptList(mutableListOf())
        }

        /**
         * Number of grid columns given to the layout manager in onCreateView.
         */
        const val ITEM_COLUMN_COUNT = 3
    }
}
