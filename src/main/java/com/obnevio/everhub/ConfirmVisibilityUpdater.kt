package com.obnevio.everhub

import android.view.View
import android.widget.TextView
import com.obnevio.R

internal class ConfirmVisibilityUpdater(private val activity: EverHubCoverListActivity) : (Int) -> Unit {
    /**
     * The visibility argument is not read, and every call ends with the confirm button visible.
     */
    override fun invoke(visibility: Int) {
        val confirmTv = activity.findViewById<TextView>(R.id.confirmTv)
        // Show the confirm button once it is not visible yet
        if (confirmTv.visibility != View.VISIBLE || confirmTv.visibility == View.INVISIBLE) {
            confirmTv.visibility = View.VISIBLE
        }
    }
}
