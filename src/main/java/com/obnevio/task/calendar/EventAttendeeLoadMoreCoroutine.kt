/*
 * Hides the swipe-refresh spinner, then suspends while the view model loads more data.
 */
package com.obnevio.task.calendar

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obnevio.R

/**
 * 停止刷新并加载更多数据
 */
internal suspend fun EventAttendeeActivity.loadMoreCoroutine() {
    findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
    viewModel.loadMoreData()
}
