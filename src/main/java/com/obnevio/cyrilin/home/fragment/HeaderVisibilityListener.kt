/*
 * Toggle callback that, only when checked, hides the home fragment's linearLayout and sets
 * pendingReconnect; unchecking changes nothing.
 */
package com.obnevio.cyrilin.home.fragment

import android.view.View

internal class HeaderVisibilityListener(
    private val fragment: CyriLinHomeFragment,
) : (Boolean) -> Unit {
    override fun invoke(isChecked: Boolean) {
        if (isChecked) {
            fragment.binding?.linearLayout?.visibility = View.GONE
            fragment.pendingReconnect = true
        }
    }
}
