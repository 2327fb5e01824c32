/*
 * Shows a user's channel categories in two wrapping lists: collected channels on top, which can be
 * reordered by drag in edit mode, and all other channels below. Tapping a channel moves it between
 * the lists and sends an analytics event. An AllChannelViewModel scoped to the activity supplies
 * the lists, the edit mode flag, reminder updates and the fetch and save states. Observers
 * registered in onCreateView pass each LiveData value to a static companion handler. Those
 * handlers update the adapters, the error and content views, and one shared progress dialog, which
 * is shown on PROCESSING and dismissed on SUCCESS or FAILURE.
 */
package com.obnevio.discoveryinxiang

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.evernote.client.tracker.Tracker
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.base.BaseFragment
import com.obnevio.databinding.ActivityEverhubAllChannelBinding
import com.obnevio.discoveryinxiang.model.CategoryInfo
import com.obnevio.discoveryinxiang.ui.adapter.EverHubAllChannelAdapter
import com.google.android.flexbox.FlexboxLayoutManager
import com.obnevio.discoveryinxiang.viewmodel.AllChannelViewModel
import com.obnevio.discoveryinxiang.viewmodel.ChannelViewModel2 as RequestState
import com.obnevio.discoveryinxiang.viewmodel.NotifyItem

class EverHubAllChannelFragment : BaseFragment() {

    companion object {
        const val DEFAULT_POSITION: Int = 0
        private fun updateEditMode(
            binding: ActivityEverhubAllChannelBinding,
            fragment: EverHubAllChannelFragment,
            editable: Boolean
        ) {
            // Edit mode does three things: it swaps the header button label between edit and
            // cancel, shows the drag tip, and puts both adapters into edit mode so their items
            // render the same way.
            binding.root.findViewById<android.widget.TextView>(R.id.text_second).text = if (editable) {
                fragment.getString(R.string.ever_hub_all_channel_cancel_edit)
            } else {
                fragment.getString(R.string.ever_hub_all_channel_edit)
            }
            binding.root.findViewById<View>(R.id.tv_drag_tip).visibility = if (editable) View.VISIBLE else View.GONE
            fragment.collectedAdapter.setEditMode(editable)
            fragment.channelAdapter.setEditMode(editable)
        }

        private fun onCollectedListLoaded(
            fragment: EverHubAllChannelFragment,
            data: ArrayList<CategoryInfo>
        ) {
            // When a collected list arrives, any progress dialog still open is closed before the
            // adapter's list is replaced with the new data.
            if (fragment.progressDialog.isShowing) {
                fragment.progressDialog.dismiss()
            }
            fragment.collectedAdapter.channels = data
        }

        /** LiveDataObserverDispatcher's kind 4: the channels not yet collected. */
        @JvmStatic
        fun onChannelsChanged(fragment: EverHubAllChannelFragment, data: ArrayList<CategoryInfo>) =
            onChannelListLoaded(fragment, data)

        private fun onChannelListLoaded(
            fragment: EverHubAllChannelFragment,
            data: ArrayList<CategoryInfo>
        ) {
            fragment.channelAdapter.channels = data
        }

        private fun onItemChanged(
            fragment: EverHubAllChannelFragment,
            pair: NotifyItem
        ) {
            // When the changed item belongs to the collected list and the event did not come from
            // the all-channel list, the position is shifted down by one before notifying. For
            // example, position 3 refreshes collected item 2. Items in the other list are
            // refreshed at the position exactly as given.
            if (pair.isMyChannel) {
                if (pair.fromAllChannel) {
                    fragment.collectedAdapter.notifyItemChanged(pair.position)
                } else {
                    fragment.collectedAdapter.notifyItemChanged(pair.position - 1)
                }
            } else {
                fragment.channelAdapter.notifyItemChanged(pair.position)
            }
        }

        private fun onLoadStateChanged(
            fragment: EverHubAllChannelFragment, binding: ActivityEverhubAllChannelBinding,
            state: RequestState?
        ) {
            // A null state, or any state other than these three, leaves the dialog and the views
            // unchanged.
            when (state) {
                RequestState.PROCESSING -> {
                    if (!fragment.progressDialog.isShowing) {
                        fragment.progressDialog.show()
                    }
                }
                RequestState.SUCCESS -> {
                    if (fragment.progressDialog.isShowing) {
                        fragment.progressDialog.dismiss()
                    }
                    // Success hides the network error view and shows the channel content. Failure
                    // does the reverse, so only one of the two is visible at a time.
                    binding.root.findViewById<View>(R.id.net_error).visibility = View.GONE
                    binding.root.findViewById<View>(R.id.everhub_channel).visibility = View.VISIBLE
                }
                RequestState.FAILURE -> {
                    if (fragment.progressDialog.isShowing) {
                        fragment.progressDialog.dismiss()
                    }
                    binding.root.findViewById<View>(R.id.net_error).visibility = View.VISIBLE
                    binding.root.findViewById<View>(R.id.everhub_channel).visibility = View.GONE
                }
                else -> {}
            }
        }

        @JvmStatic
        fun onSaveStateChanged(
            fragment: EverHubAllChannelFragment,
            state: RequestState?
        ) {
            // This handler is attached to loadStatus. Unlike the fetch handler, it does not touch
            // the error and content views. A failure dismisses the dialog and shows a toast with
            // the save error message.
            when (state) {
                RequestState.PROCESSING -> {
                    if (!fragment.progressDialog.isShowing) {
                        fragment.progressDialog.show()
                    }
                }
                RequestState.SUCCESS -> {
                    if (fragment.progressDialog.isShowing) {
                        fragment.progressDialog.dismiss()
                    }
                }
                RequestState.FAILURE -> {
                    if (fragment.progressDialog.isShowing) {
                        fragment.progressDialog.dismiss()
                    }
                    ToastUtils.Builder(
                        0,
                        17,
                        true,
                        fragment.getString(R.string.ever_hub_all_channel_save_error),
                        0,
                        0
                    ).show()
                }
                else -> {}
            }
        }
    }
    /**
     * The true flag marks the collected-list adapter. Both adapters are created lazily, on first
     * use in onCreateView, and get their listener there.
     */
    private val collectedAdapter by lazy { EverHubAllChannelAdapter(true) }
    private val channelAdapter by lazy { EverHubAllChannelAdapter(false) }
    private var dialog: ProgressDialog? = null
    /**
     * The dialog is built on first access and then reused, so show and dismiss calls always act on
     * the same instance. The back key can cancel it, but a touch outside it cannot.
     */
    private val progressDialog: Dialog
        get() {
            if (dialog == null) {
                dialog = ProgressDialog(mActivity).apply {
                    setCancelable(true)
                    setCanceledOnTouchOutside(false)
                }
            }
            return dialog!!
        }
    /**
     * Holds the adapter position where the current drag began. clearView compares it with the drop
     * position and then resets it to DEFAULT_POSITION.
     */
    private var selectedPosition = DEFAULT_POSITION
    private lateinit var mViewModel: AllChannelViewModel
    /**
     * Views kept here are dropped in clearViews when the fragment's view is destroyed.
     */
    val viewCache = mutableMapOf<Int, View>()

    private val channelListener = object : EverHubAllChannelAdapter.OnChannelActionListener {
        // The collect flag picks the direction. If true, the channel is appended to the end of the
        // collected list and removed from the other list. If false, it is removed from the
        // collected list and inserted at the top of the other list. The adapters are changed
        // first, then the view model is told, and the matching analytics action is recorded.
        override fun onItemClick(view: View, p: Int, collect: Boolean, info: CategoryInfo) {
            val action: String
            if (collect) {
                collectedAdapter.insertChannel(collectedAdapter.channels.size, info)
                channelAdapter.removeChannel(info)
                mViewModel.updateChannelCounts()
                action = "collect_page_add"
            } else {
                collectedAdapter.removeChannel(info)
                channelAdapter.insertChannel(0, info)
                mViewModel.onCategoryDeleted(info)
                action = "collect_page_delete"
            }
            val properties = hashMapOf(
                "userid" to account.getUserId().toString(),
                "channelid" to info.id.toString()
            )
            Tracker.trackEvent(
                "discover",
                "channel",
                action,
                null,
                properties
            )
        }

        override fun onActionClick(view: View, p: Int, checked: Boolean, info: CategoryInfo) {
            // The reminder change is forwarded only for channels with showReminder set. The topic
            // list screen is opened for every tap, whether or not that flag is set.
            if (info.showReminder) {
                mViewModel.onReminderChanged(info, checked, p, true)
            }
            val activity = mActivity
            val id = info.id
            val title = info.name
            val intent = Intent(activity, EverhubTopicListActivity::class.java)
            intent.putExtra("page_type", 4)
            intent.putExtra("category_id", id.toString())
            intent.putExtra("category_title", title)
            activity.startActivity(intent)
            val properties = hashMapOf(
                "userid" to account.getUserId().toString(),
                "channelid" to info.id.toString()
            )
            Tracker.trackEvent(
                "discover",
                "channel",
                "channel_collect_channel_click",
                null,
                properties
            )
            Log.e(loggerTag, "onItemClick: $p")
        }
    }

    private val dragCallback = object : ItemTouchHelper.Callback() {

        // Long-press dragging works only while edit mode is on. The !! throws if editMode has no
        // value yet.
        override fun isLongPressDragEnabled(): Boolean = mViewModel.editMode.value!!

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)
            if (viewHolder != null) {
                selectedPosition = viewHolder.bindingAdapterPosition
            }
        }

        // All four directions are allowed because the flexbox layout wraps items across rows. The
        // swipe flags are 0, so swiping never happens and onSwiped stays empty.
        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ): Int {
            return makeMovementFlags(
                ItemTouchHelper.UP or ItemTouchHelper.DOWN or
                    ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0
            )
        }

        override fun onMove(
            recyclerView: RecyclerView,
            source: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            // Haptic feedback fires on each step of the move, even when the system haptic setting
            // is off.
            target.itemView.performHapticFeedback(
                HapticFeedbackConstants.LONG_PRESS,
                HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
            )
            // Only the collected adapter is reordered, because this callback is attached only to
            // the first list. Returning the edit mode value tells ItemTouchHelper whether the move
            // counts as done.
            collectedAdapter.moveChannel(source.bindingAdapterPosition, target.bindingAdapterPosition)
            return mViewModel.editMode.value!!
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            val position = viewHolder.bindingAdapterPosition
            // Report a drag that ended somewhere other than where it started.
            if (selectedPosition != position && position != RecyclerView.NO_POSITION) {
                val id = mViewModel.selectedChannels.value?.get(position)?.id ?: 0
                val properties = hashMapOf(
                    "userid" to account.getUserId().toString(),
                    "channelid" to id.toString()
                )
                Tracker.trackEvent(
                    "discover",
                    "channel",
                    "collect_page_move",
                    null,
                    properties
                )
            }
            selectedPosition = DEFAULT_POSITION
        }
    }

    /**
     * Every enter transition slides in from the bottom and every exit slides out to the bottom.
     * transit and nextAnim are ignored.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        if (enter) {
            return AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom)
        } else {
            return AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = ActivityEverhubAllChannelBinding.inflate(inflater)
        // Because the view model is scoped to the activity, its state outlives this fragment's
        // view. The full channel fetch runs only when the default channels are still empty, so
        // recreating the view does not fetch again.
        mViewModel = ViewModelProvider(mActivity)[AllChannelViewModel::class.java]

        if (mViewModel.isDefaultChannelsEmpty()) {
            mViewModel.fetchAllChannelInfo(true)
        }

        // The binding needs a lifecycle owner so that its expressions bound to view model LiveData
        // stay updated.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.setViewModel(mViewModel)
        binding.recyclerFirst.apply {
            layoutManager = FlexboxLayoutManager(context)
            adapter = collectedAdapter
        }
        // Only the collected list gets drag support, which matches onMove changing only
        // collectedAdapter.
        ItemTouchHelper(dragCallback).attachToRecyclerView(binding.recyclerFirst)

        binding.recyclerSecond.apply {
            layoutManager = FlexboxLayoutManager(context)
            adapter = this@EverHubAllChannelFragment.channelAdapter
        }
        mViewModel.editMode.observe(viewLifecycleOwner) {
            updateEditMode(binding, this, it)
        }
        mViewModel.selectedChannels.observe(viewLifecycleOwner) {
            onCollectedListLoaded(this, it)
        }
        mViewModel.unselectedChannels.observe(viewLifecycleOwner) {
            onChannelListLoaded(this, it)
        }
        mViewModel.reminderEvent.observe(viewLifecycleOwner) {
            onItemChanged(this, it)
        }
        // Channel counts go to a separate observer that gets both this fragment and the binding.
        mViewModel.channelCounts.observe(viewLifecycleOwner, EverHubChannelObserver(this, binding))
        mViewModel.loadStatus.observe(viewLifecycleOwner) {
            onSaveStateChanged(this, it)
        }
        mViewModel.fetchStatus.observe(viewLifecycleOwner) {
            onLoadStateChanged(this, binding, it)
        }
        // One listener serves both adapters. Its collect and checked arguments tell it which list
        // the tap came from.
        collectedAdapter.setListener(channelListener)
        channelAdapter.setListener(channelListener)
        trackPageShow()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The page-show event is sent again each time the fragment is shown after being hidden, in
        // addition to the event sent in onCreateView.
        if (!hidden) {
            trackPageShow()
        }
    }

    private fun trackPageShow() {
        val properties = hashMapOf("userid" to account.getUserId().toString())
        Tracker.trackEvent(
            "discover",
            "channel",
            "channel_collect_page_show",
            null,
            properties
        )
    }

    override fun clearViews() {
        viewCache.clear()
    }
}
