/*
 * Configures a delete-page confirmation dialog as a function applied to an Anko AlertBuilder.
 * Confirming removes the page through the content adapter and then sends a tracking event tagged
 * with the user id. The cancel button has an empty handler.
 */
package com.obnevio.ralverix.view.adapter

import android.content.DialogInterface
import com.evernote.client.tracker.Tracker
import com.obnevio.R
import com.obnevio.ralverix.bean.RalveRixNoteBookPageBean
import com.obnevio.ralverix.view.holder.RalveRixContentViewHolder
import org.jetbrains.anko.AlertBuilder

class DeletePageAlertBuilder(
 private val adapter: RalveRixContentAdapter,
 private val holder: RalveRixContentViewHolder,
 private val data: RalveRixNoteBookPageBean
): (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(alertBuilder: AlertBuilder<out DialogInterface>) {
        alertBuilder.titleResource = R.string.delete_page
        alertBuilder.positiveButton(R.string.delete) {
            // Deletion runs before tracking, so the event is sent only after deletePage returns
            // without throwing.
            adapter.deletePage(holder, data)
            HashMap<String, String>().also { trackParam ->
                app.sync.SyncUtils.putUserId(trackParam, "user_id")
                Tracker.trackEvent("yx_pen", "notebook_page", "page_delete_confirm", null, trackParam)
            }
        }
        alertBuilder.negativeButton(R.string.cancel) { }
    }
}
