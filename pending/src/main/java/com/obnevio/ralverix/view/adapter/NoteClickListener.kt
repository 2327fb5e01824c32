/*
 * Opens the real-time content activity for a page and logs an analytics event, using the values
 * held by the owning DrawViewConsumer.
 */
package com.obnevio.ralverix.view.adapter

import android.view.View
import com.evernote.client.analytics.AnalyticsTracker
import com.obnevio.ralverix.activity.RalveRixContentRealTimeActivity

internal class NoteClickListener(private val owner: DrawViewConsumer) : View.OnClickListener {
    override fun onClick(v: View) {
        // Clicks are ignored while the progress bar is still showing.
        if (owner.viewHolder.mProgressBar.visibility != View.VISIBLE) {
            RalveRixContentRealTimeActivity.launch(owner.adapter.mContext, owner.position, owner.page, owner.adapter.mNoteBookGuid, owner.adapter.notebookType)
            AnalyticsTracker.trackEvent("yx_pen", "notebook_page", "notes_click", null)
        }
    }
}
