/*
 * Routes a pull-to-refresh gesture by kind. Kind 0 asks the recommend module list's view model to
 * refresh, and any other kind starts a library sync for the audio list screen.
 */
package com.obnevio.discoveryinxiang

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.ui.widget.CustomSwipeRefreshLayout
import com.obnevio.R
import com.obnevio.everscan.audiolist.AudioListFragment
import com.obnevio.library.http.LibrarySyncService

/**
 * 按 kind 把下拉刷新分发给对应的页面
 */
class DiscoveryRefreshListener(
    private val bindee: Any?,
    private val kind: Int
) : SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh() {
        when (kind) {
            0 -> (bindee as EverHubRecommendModuleListActivity).viewModel.refresh()
            else -> {
                val fragment = bindee as AudioListFragment
                // 同步未发起时收起刷新圈
                if (!LibrarySyncService.startSync()) {
                    (fragment.findCachedViewById(R.id.refresh_layout) as CustomSwipeRefreshLayout).isRefreshing = false
                }
            }
        }
    }
}
