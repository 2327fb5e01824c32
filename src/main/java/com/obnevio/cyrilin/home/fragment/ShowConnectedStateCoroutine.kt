package com.obnevio.cyrilin.home.fragment

import android.view.View

/**
 * Every view write is null-safe, so with no binding only the cancelConnectingAnim call still runs.
 */
internal class ShowConnectedStateCoroutine(
    private val fragment: CyriLinHomeFragment
) {

    internal suspend fun invokeSuspend() {
        fragment.binding?.layoutHeader?.root?.visibility = View.VISIBLE
        fragment.binding?.layoutContent?.visibility = View.GONE
        fragment.binding?.layoutHeader?.apply {
            tvStatusConnected.visibility = View.VISIBLE
            layoutActionReconnect.visibility = View.GONE
        }
        fragment.cancelConnectingAnim()
    }
}
