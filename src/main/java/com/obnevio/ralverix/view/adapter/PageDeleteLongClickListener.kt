/*
 * Long-pressing a page toggles its delete icon between shown and gone, and sends a tracking event
 * with the user id only when the icon becomes visible.
 */
package com.obnevio.ralverix.view.adapter

import android.view.View
import com.evernote.client.tracker.Tracker
import com.obnevio.ralverix.view.holder.RalveRixContentViewHolder
import app.sync.SyncUtils.putUserId

class PageDeleteLongClickListener(val holder: RalveRixContentViewHolder) : View.OnLongClickListener {
    override fun onLongClick(view: View) : Boolean {
        holder.deleteIcon?.run {
            visibility = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE
            if (visibility == View.VISIBLE) {
                HashMap<String, String>().apply {
                    putUserId(this, "user_id")
                }.also {
                    Tracker.trackEvent("yx_pen", "notebook_page", "page_delete_show", null, it)
                }
            }
        }
        // Always consumes the long press, even when the holder has no delete icon and nothing was
        // toggled.
        return true
    }
}
