/*
 * Shows a horizontal strip of discover channels above a container whose child fragment follows the
 * selected channel. onActivityCreated connects an AllChannelViewModel, shared through mActivity,
 * to a ChannelAdapter. LiveData observers push channel lists, reminder changes and selections into
 * the strip, and taps and view-model selections both end in showChannel. showChannel keeps one
 * cached child fragment per channel under a getChannelTag tag, hides the current one, and shows or
 * adds the target with a slide direction chosen from the two positions. Header taps go out on the
 * event bus as an AllChannelBean, which the sticky subscriber openAllChannel turns into
 * AllChannel(true).
 */
package com.obnevio.discoveryinxiang

import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.obnevio.R
import com.obnevio.base.BaseFragment
import com.obnevio.databinding.EverhubHomepageBinding
import com.obnevio.discoveryinxiang.model.AllChannel
import com.obnevio.discoveryinxiang.model.AllChannelBean
import com.obnevio.discoveryinxiang.model.CategoryInfo
import com.obnevio.discoveryinxiang.ui.CustomLayoutManager
import com.obnevio.discoveryinxiang.ui.adapter.ChannelAdapter
import com.obnevio.discoveryinxiang.viewmodel.AllChannelViewModel
import com.obnevio.discoveryinxiang.viewmodel.SelectedItem
import com.obnevio.rxbus.RxBusSubscribe
import com.evernote.ui.helper.DisplayUtils as DensityUtil
import com.obnevio.rxbus.RxBus as EventBus

class EverHubFragment : BaseFragment() {

    /**
     * Null until onCreateView runs; most callers go through ?. and skip their work while it is
     * null.
     */
    private var binding: EverhubHomepageBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = EverhubHomepageBinding.inflate(inflater)
        // Lets LiveData used in the layout's binding expressions follow this fragment's lifecycle.
        binding?.lifecycleOwner = this
        return binding?.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Keyed on mActivity, so every fragment of that activity asking the same way gets the same
        // AllChannelViewModel instance.
        val viewModel = ViewModelProvider(
            mActivity
        ).get(
            AllChannelViewModel::class.java
        )
        val manager = CustomLayoutManager(Evernote.getAppContext(), RecyclerView.HORIZONTAL, false)
        binding?.tags?.layoutManager = manager
        val adapter = ChannelAdapter()
        // A tap shows the channel, scrolls it into view, marks it selected, clears its reminder if
        // one was shown and logs the click. A null info falls back to viewModel.defaultId.
        adapter.setOnItemClickListener { position: Int, info: CategoryInfo? ->
            showChannel(info?.id ?: viewModel.defaultId, position, R.id.frag_container, viewModel)
            manager.smoothScrollToPosition(binding?.tags, RecyclerView.State(), position)
            adapter.setSelectedPosition(position)
            if (info != null && info.showReminder) {
                viewModel.onReminderChanged(info, true, position, false)
            }
            if (info != null) {
                // The tracked "order" is the adapter position, the same value the show event below
                // uses.
                val record = HashMap<String, String>()
                record["userid"] = getAccount().getUserId().toString()
                record["channelid"] = info.id.toString()
                record["order"] = position.toString()
                Tracker.trackEvent(
                    "discover", "channel", "channel_button_click", null, record
                )
            }
            viewModel.setPositionFor(position, info)
        }
        binding?.tags?.adapter = adapter
        binding?.tags?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // The first item gets 20 dp before it and 10 dp after it, and every other item
                // gets only 10 dp after it. This leaves a 20 dp lead-in and 10 dp gaps between
                // items.
                val cp = parent.getChildAdapterPosition(view)
                if (cp == 0) {
                    outRect.set(
                        DensityUtil.dpToPx(Evernote.getAppContext(), 20f),
                        0,
                        DensityUtil.dpToPx(Evernote.getAppContext(), 10f),
                        0
                    )
                } else {
                    outRect.set(0, 0, DensityUtil.dpToPx(Evernote.getAppContext(), 10f), 0)
                }
            }
        })
        viewModel.mineChannels.observe(viewLifecycleOwner,
            Observer {
                adapter.setData(it)
            })
        viewModel.hasReminder.observe(
            viewLifecycleOwner,
            Observer {
                setBindingVisible(it)
            }
        )
        viewModel.reminderEvent.observe(viewLifecycleOwner,
            Observer {
                // Rebinds from the changed item to the end. For example, position 3 with 10 items
                // redraws positions 3 to 9, seven items.
                adapter.notifyItemRangeChanged(it.position, adapter.itemCount - it.position)
            })
        // Selections made in the view model scroll, highlight and switch the channel like a tap,
        // but without tracking or reminder changes.
        viewModel.positionState.observe(viewLifecycleOwner, {
            onChannelSelected(
                adapter,
                viewModel,
                it
            )
        })
        viewModel.fetchDone.observe(viewLifecycleOwner,
            Observer {
                // Shows the saved channels (none yet if the fetch failed). The red dot is re-sent once the adapter has
                // taken the new data.
                adapter._setData(viewModel.mineChannels.value) {
                    viewModel.hasReminder.value = viewModel.hasReminder.value ?: false
                }
            })
        viewModel.recentIdsLive.observe(viewLifecycleOwner, Observer {
            // Channels that left the recent list lose their cached child fragments.
            removeChannelFragments(it)
        })
        binding?.tagsHeader?.setOnClickListener(clickListener)
        binding?.allChannel?.setOnClickListener(clickListener)
        binding?.tags?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // On each scroll-state change, every visible channel not yet flagged by hasTrace is
            // logged once as shown, and then flagged.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val data = adapter.getData()
                if (data.isEmpty()) return
                val tempLayoutManager = (recyclerView.layoutManager as LinearLayoutManager)
                // adapter position 0 has no channel entry in the data list
                val firstVisibleItemPosition =
                    tempLayoutManager.findFirstVisibleItemPosition().let { if (it == 0) 1 else it }
                val lastVisibleItemPosition = tempLayoutManager.findLastVisibleItemPosition()
                val arrageItemInfo: MutableList<CategoryInfo> = mutableListOf()
                // Adapter position cp maps to data[cp - 1]. For example, visible positions 0 to 4
                // start at 1 and read data[0] to data[3].
                for (cp in firstVisibleItemPosition..lastVisibleItemPosition) {
                    arrageItemInfo.add(data[cp - 1])
                }
                arrageItemInfo.forEachIndexed { index, categoryInfo ->
                    val itemPositon = firstVisibleItemPosition + index
                    if (categoryInfo.hasTrace == false) {
                        categoryInfo.hasTrace = true;
                        val record = HashMap<String, String>()
                        record["userid"] = this@EverHubFragment.getAccount().getUserId().toString()
                        record["channelid"] = categoryInfo.id.toString()
                        record["order"] = itemPositon.toString()
                        Tracker.trackEvent(
                            "discover", "channel", "channel_button_show", null, record
                        )
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

            }

        })
        //加载数据
        viewModel.fetchAllChannelInfo(false)
        // Position 0 makes showChannel create the recommend fragment for the initial view.
        showChannel(viewModel.defaultId, 0, R.id.frag_container, viewModel)
    }


    fun setBindingVisible(visible: Boolean) {
        // GONE also frees the dot's space in the layout.
        binding!!.redDot.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Both the tags header and the all-channel button only post an AllChannelBean. openAllChannel
     * reacts to it.
     */
    private val clickListener = View.OnClickListener {
        when (it.id) {
            R.id.tags_header, R.id.all_channel -> {
                EventBus.getDefault().post(
                    AllChannelBean()
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Drops any stored sticky AllChannelBean so it is not replayed to a later sticky
        // subscriber.
        EventBus.getDefault().removeStickyEvent(AllChannelBean::class.java)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Sticky, so an AllChannelBean already stored when this subscriber registers is delivered at
     * once. It is converted into AllChannel(true), which EverHubHomeFragment uses to show the
     * all-channel page.
     */
    @Keep
    @RxBusSubscribe(sticky = true)
    fun openAllChannel(allChannelBean: AllChannelBean) {
        EventBus.getDefault().post(
            AllChannel(true)
        )
    }


    private fun onChannelSelected(
        adapter: ChannelAdapter,
        viewModel: AllChannelViewModel,
        selected: SelectedItem
    ) {
        binding?.let {
            (it.tags.layoutManager as CustomLayoutManager).smoothScrollToPosition(
                it.tags,
                RecyclerView.State(),
                selected.position
            )
        }
        adapter.setSelectedPosition(selected.position)
        showChannel(selected.categoryId, selected.position, R.id.frag_container, viewModel)
    }

    /**
     * Builds one transaction. It removes the fragment of the channel evicted by touchRecentId,
     * hides the current child, then shows the cached fragment for channelId or adds a new one
     * under its tag.
     */
    @SuppressLint("CommitTransaction")
    fun showChannel(
        channelId: Int,
        position: Int,
        @IdRes frameId: Int,
        viewModel: AllChannelViewModel
    ) {
        val transaction = childFragmentManager.beginTransaction()
        // The default channel is never passed to touchRecentId. A returned id is the channel whose
        // fragment is dropped.
        if (channelId != viewModel.defaultId) {
            viewModel.touchRecentId(channelId)?.let {
                val tag = getChannelTag(it)
                childFragmentManager.findFragmentByTag(tag)?.let {
                    transaction.remove(it)
                }
            }
        }
        var fragment: Fragment? = null
        val tag = getChannelTag(channelId)
        childFragmentManager.findFragmentByTag(tag)?.let {
            fragment = it
        }

        //动画
        currentChildFragment?.let {
            // The current index uses strip positions: the recommend fragment is 0, and channel
            // fragments are their index in getSelectedIds plus 1. A channel missing from that list
            // gives -1.
            val currentIndex = if (it is EverHubRecommendFragment) {
                RECOMMEND_CHANNEL_ID
            } else {
                val index =
                    viewModel.getSelectedIds().indexOf((it as EverHubChannelFragment).arguments?.getInt(
                        "key_id"
                    ) ?: 0)
                // For example, with selected ids [5, 9, 12], channel 9 is at index 1 and gives 2.
                // Tapping position 3 then slides in from the right.
                if (index == -1) index else index + 1
            }
            // the selected channel is already shown
            if (position == currentIndex) return
            if (currentIndex < position) {
                transaction.setCustomAnimations(
                    R.anim.frag_slide_right_in,
                    R.anim.frag_slide_left_out
                )
            } else {
                transaction.setCustomAnimations(
                    R.anim.frag_slide_left_in,
                    R.anim.frag_slide_right_out
                )
            }
        }
        if (fragment != null) {
            currentChildFragment?.let {
                transaction.hide(it)
            }
            transaction.show(fragment!!)
        } else {
            currentChildFragment?.let {
                transaction.hide(it)
            }
            val bundle = Bundle()
            // The fragment type comes from the position, not the id. Position 0 always creates an
            // EverHubRecommendFragment, which gets no "key_id" argument.
            if (position == RECOMMEND_CHANNEL_ID) {
                fragment = EverHubRecommendFragment()
            } else {
                fragment =
                    EverHubChannelFragment()
                bundle.putInt("key_id", channelId)
                fragment!!.arguments = bundle
            }
            transaction.add(frameId, fragment!!, tag)
        }
        // The transaction is committed even after state is saved, at the cost of the change
        // possibly being lost if the state is restored.
        transaction.commitAllowingStateLoss()
        // Set right away, although the commit itself runs later. The next showChannel call already
        // treats this fragment as current.
        currentChildFragment = fragment
    }

    private fun getChannelTag(tabId: Int): String {
        // For example, id 12 gives "obnevio:12". showChannel and removeChannelFragments both
        // depend on this format.
        return "obnevio:$tabId"
    }

    /**
     * All removals share one commit. Ids with no fragment under their tag are skipped.
     */
    private fun removeChannelFragments(removed: ArrayList<Int>) {
        val transaction = childFragmentManager.beginTransaction()
        removed.forEach {
            val tag = getChannelTag(it)
            val target = childFragmentManager.findFragmentByTag(tag)
            target?.let { fragment ->
                transaction.remove(fragment)
            }
        }
        transaction.commitAllowingStateLoss()
    }

    companion object {
        /**
         * Used both as the strip position of the recommend fragment and as its index in
         * showChannel.
         */
        const val RECOMMEND_CHANNEL_ID = 0

        /** Channels dropped from the recent list lose their cached child fragments, as the recentIdsLive observer does. */
        @JvmStatic
        fun removeChannelFragments(fragment: EverHubFragment, removed: ArrayList<Int>) = fragment.removeChannelFragments(removed)

        /** The tags header's red dot shown or hidden, as the hasReminder observer does (null hides it). */
        @JvmStatic
        fun onBooleanChanged(fragment: EverHubFragment, visible: Boolean?) = fragment.setBindingVisible(visible == true)
    }

}
