/*
 * Switches the home fragment to a connecting state: the header and layoutActionReconnect are
 * shown, the content and linearLayout are hidden, and the connecting animation starts on the
 * header icon.
 */
package com.obnevio.cyrilin.home.fragment

import android.view.View

internal class ShowConnectingStateCoroutine(private val fragment: CyriLinHomeFragment) {
    suspend fun invokeSuspend() {
        fragment.binding?.layoutHeader?.root?.visibility = View.VISIBLE
        fragment.binding?.layoutContent?.visibility = View.GONE
        fragment.binding?.linearLayout?.visibility = View.GONE
        fragment.binding?.layoutHeader?.layoutActionReconnect?.visibility = View.VISIBLE
        // If the binding is null, no animation starts.
        fragment.binding?.layoutHeader?.ivConnecting?.let {
            fragment.startConnectingAnim(it)
        }
    }
}
