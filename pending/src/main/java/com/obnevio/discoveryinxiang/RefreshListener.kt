/*
 * Turns a SwipeRefreshLayout pull gesture into a call to EverHubFollowActivity's static refresh
 * handler for the held activity.
 */
package com.obnevio.discoveryinxiang

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

internal class RefreshListener(private val activity: EverHubFollowActivity) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        EverHubFollowActivity.onRefreshRequested(activity)
    }
}
