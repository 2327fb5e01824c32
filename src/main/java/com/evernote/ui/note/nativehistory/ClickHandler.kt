/*
 * One View.OnClickListener class serves four unrelated click targets. The id picks the branch, and
 * that branch decides how target and extra are cast. If the id does not match the objects passed
 * in, the cast fails with a ClassCastException at click time rather than at construction.
 */
package com.evernote.ui.note.nativehistory

import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.evernote.client.tracker.Tracker
import com.obnevio.everhub.adapter.EverHubNotebookAdapter
import com.obnevio.everhub.bean.EverHubNotebook
import com.obnevio.everscan.ui.ScanDetailFragment
import com.obnevio.peltelio.note.PelteLioFragment

class ClickHandler(
    val target: Any,
    val extra: Any,
    val id: Int,
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (id) {
            // For id 0, target is the adapter and extra is the version.
            0 -> NativeHistoryListAdapter.onVersionItemClicked(
                target as NativeHistoryListAdapter,
                extra as NativeHistoryVersion,
                v,
            )
            // For id 1 the roles are swapped: target is the notebook and extra is the adapter.
            1 -> EverHubNotebookAdapter.handleItemClick(
                target as EverHubNotebook,
                extra as EverHubNotebookAdapter,
                v,
            )
            2 -> {
                val dialog = target as AlertDialog
                val fragment = extra as ScanDetailFragment
                // The event is tracked first, then the dialog is dismissed, and only then is the
                // pen unbound with false.
                Tracker.trackEvent("EverSCAN", "details_page", "delete_pen", null)
                dialog.dismiss()
                fragment.unbindPen(false)
            }
            else -> {
                // Every id other than 0, 1 and 2 reaches this branch, so an unknown id is handled
                // as a menu-item selection on a PelteLioFragment.
                val fragment = target as PelteLioFragment
                val item = extra as MenuItem
                fragment.onOptionsItemSelected(item)
            }
        }
    }
}
