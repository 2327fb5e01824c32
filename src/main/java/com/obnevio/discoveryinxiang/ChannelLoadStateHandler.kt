/*
 * Maps the paging refresh state onto the channel page's views: which of the list, empty layout and
 * network error layout are shown, and whether the swipe spinner runs. Each call reads only
 * states.refresh, so append and prepend states never change the views.
 */
package com.obnevio.discoveryinxiang

import android.view.View
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import com.obnevio.databinding.EverhubChannelBinding
import paging.NoMoreItemsException

/**
 * 根据列表的刷新状态切换频道页的列表、刷新圈、空页面和网络错误页面
 */
internal class ChannelLoadStateHandler(
    private val fragment: EverHubChannelFragment,
    private val binding: EverhubChannelBinding
) : (CombinedLoadStates) -> Unit {
    override operator fun invoke(states: CombinedLoadStates) {
        val loadState = states.refresh
        when (loadState) {
            is LoadState.NotLoading -> {
                binding.feedsRv.visibility = View.VISIBLE
                binding.swipeRefreshLayout.isRefreshing = false
                binding.emptyLayout.visibility = View.GONE
                binding.netErrorLayout.visibility = View.GONE
            }
            is LoadState.Loading -> {
                // Loading leaves the list and empty layout as they were, so existing content stays
                // visible under the spinner.
                binding.swipeRefreshLayout.isRefreshing = true
                binding.netErrorLayout.visibility = View.GONE
            }
            is LoadState.Error -> {
                // 这类错误不显示网络错误页面
                if ((states.refresh as LoadState.Error).error !is NoMoreItemsException) {
                    binding.netErrorLayout.visibility = View.VISIBLE
                    binding.swipeRefreshLayout.isRefreshing = false
                    binding.emptyLayout.visibility = View.GONE
                    binding.feedsRv.visibility = View.GONE
                } else {
                    // A NoMoreItemsException only stops the spinner and leaves the visibility of
                    // every view unchanged.
                    binding.swipeRefreshLayout.isRefreshing = false
                }
            }
        }
    }
}
