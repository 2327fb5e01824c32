package com.evernote.android.multishotcamera.magic

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.everhub.adapter.EverHubNoteCoverListAdapter

/**
 * Item click listener for an adapter; [actionId] selects which adapter type [target] is and what happens.
 */
class PositionAdapterClickListener(val target: RecyclerView.Adapter<*>, val position: Int, val actionId: Int) :
    View.OnClickListener {
    /**
     * The actionId picks the adapter type; a mismatched pair throws ClassCastException on click.
     */
    override fun onClick(view: View) {
        when(actionId) {
            0 -> ScanTypeAdapter.dispatchItemClick(target as ScanTypeAdapter, position, view)
            else -> with (target as EverHubNoteCoverListAdapter) {
                // This explicit reference makes sure the listener's position is used, not a member
                // of the adapter reached through `with`.
                val position = this@PositionAdapterClickListener.position
                // This must run before selectedIndex is reassigned. Otherwise the old row is never
                // refreshed.
                notifyItemChanged(selectedIndex)

                // Refresh both the previously and the newly selected item
                selectedIndex = position
                notifyItemChanged(selectedIndex)
            }
        }

    }
}
