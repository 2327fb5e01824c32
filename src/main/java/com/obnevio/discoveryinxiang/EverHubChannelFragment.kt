/*
 * Shows a paged feed for one channel, whose id comes from the "key_id" argument, with
 * pull-to-refresh, an empty layout and a load-state footer. onCreateView binds the layout to
 * ChannelViewModel, observes its refreshState to show the empty layout or reload the adapter, and
 * collects pagingFlow into feedsAdapter inside the view's lifecycle scope. A
 * ChannelLoadStateHandler is registered on the adapter there and unregistered in onDestroyView,
 * together with dropping the binding. Each time the fragment is shown it records a page-show
 * event, and after more than 120 minutes away it scrolls to the top and refreshes.
 */
package com.obnevio.discoveryinxiang

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.client.tracker.Tracker
import com.obnevio.R
import com.obnevio.base.BaseFragment
import com.obnevio.databinding.EverhubChannelBinding
import com.obnevio.discoveryinxiang.ui.adapter.ChannelFeedsAdapter
import com.obnevio.discoveryinxiang.ui.adapter.ChannelFooterAdapter
import com.obnevio.discoveryinxiang.viewmodel.ChannelViewModel
import com.obnevio.discoveryinxiang.viewmodel.ListAction
import kotlinx.coroutines.launch
import logging3.Timber as Logger

class EverHubChannelFragment : BaseFragment() {
    /**
     * Set in onCreateView and nulled in onDestroyView, so onHiddenChanged reaches it only through
     * safe calls.
     */
    private var binding: EverhubChannelBinding? = null

    private var loadStateHandler: ChannelLoadStateHandler? = null

    private val viewModel by lazy {
        ViewModelProvider(this).get(ChannelViewModel::class.java)
    }

    /**
     * Lazy, so the adapter belongs to the fragment instance and outlives any single view;
     * listeners added to it must be removed with the view.
     */
    private val feedsAdapter by lazy {
        ChannelFeedsAdapter()
    }

    private val footerAdapter by lazy {
        ChannelFooterAdapter().apply {
            // Assigned again in onActivityCreated, so the footer ends up with whatever the
            // callback holds by then.
            marginHost = this@EverHubChannelFragment.mainActivityCallback
        }
    }

    private fun trackPageShow() {
        val properties = HashMap<String, String>()
        properties["userid"] = "${account.userId}"
        // A missing argument gives channel 0, the same value as DEFAULT_INDEX.
        properties["channelid"] = "${arguments?.getInt("key_id") ?: 0}"
        properties["opentype"] = "top"
        Tracker.trackEvent(
            "discover",
            "channel",
            "channel_page_show",
            null,
            properties
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        footerAdapter.marginHost = mainActivityCallback
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = EverhubChannelBinding.inflate(inflater).apply {
            viewModel = this@EverHubChannelFragment.viewModel
        }
        this.binding = binding

        viewModel.channelId = arguments?.getInt("key_id") ?: DEFAULT_INDEX

        binding.lifecycleOwner = viewLifecycleOwner
        binding.swipeRefreshLayout.setColorSchemeResources(R.color.pull_to_refresh)
        // The spinner starts on before the first load; in this method only the EMPTY branch turns
        // it off.
        binding.swipeRefreshLayout.isRefreshing = true

        binding.feedsRv.layoutManager = LinearLayoutManager(context)
        // The Paging library wraps both adapters so the footer row follows the adapter's append
        // load state.
        binding.feedsRv.adapter = feedsAdapter.withLoadStateFooter(footerAdapter)

        viewModel.refreshState.observe(viewLifecycleOwner) {
            when (it) {
                ListAction.EMPTY -> {
                    binding.emptyLayout.visibility = View.VISIBLE
                    binding.swipeRefreshLayout.isRefreshing = false
                    binding.netErrorLayout.visibility = View.GONE
                    binding.feedsRv.visibility = View.GONE
                }

                ListAction.REFRESH -> {
                    binding.swipeRefreshLayout.isRefreshing = true
                    // Reloads the paging data from its start, not just the visible items.
                    feedsAdapter.refresh()
                }
                else -> if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, null, "EverHubChannelFragmentunKnow status")
                }
            }
        }

        binding.swipeRefreshLayout.setOnRefreshListener {
            viewModel.refresh()
        }

        val handler = ChannelLoadStateHandler(this, binding)
        loadStateHandler = handler
        // Kept in a field so onDestroyView can unregister this exact instance from the
        // longer-lived adapter.
        feedsAdapter.addLoadStateListener(handler)

        binding.feedsRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Adds up vertical scroll deltas, so page holds a running pixel offset, not a page
                // count: scrolling down 30 then up 10 leaves it 20 higher.
                viewModel.page = viewModel.page + dy
            }
        })

        // Runs in the view's scope, so collection stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.pagingFlow.collect {
                feedsAdapter.submitData(it)
            }
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without this the adapter would keep calling a handler built around the destroyed view's
        // binding.
        loadStateHandler?.let { feedsAdapter.removeLoadStateListener(it) }
        loadStateHandler = null
        binding = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (!hidden) {
            // Zero means no earlier show, so the first show only starts the clock.
            if (viewModel.timestamp == 0L) {
                viewModel.timestamp = System.currentTimeMillis()
            } else {
                val diff = System.currentTimeMillis() - viewModel.timestamp
                // Integer division floors: 7,260,000 ms gives 121 minutes and refreshes, while
                // 7,200,000 ms gives exactly 120 and does not.
                val minutes = diff / (1000 * 60)
                if (minutes > 120) {
                    binding?.feedsRv?.scrollToPosition(0)
                    viewModel.refresh()
                    viewModel.timestamp = System.currentTimeMillis()
                }
            }
            // Tracked on every show, on top of the event sent from onResume.
            trackPageShow()
        }
    }

    override fun onResume() {
        super.onResume()
        trackPageShow()
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
