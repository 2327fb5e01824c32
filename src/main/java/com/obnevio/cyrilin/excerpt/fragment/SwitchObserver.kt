/*
 * A single LiveData observer class that routes each change to one of four screens by type, casting
 * the untyped target and value to suit. Any type other than the three constants goes to
 * EventDetailActivity's loading-visibility handler.
 */
package com.obnevio.cyrilin.excerpt.fragment

import android.view.View
import com.obnevio.cyrilin.excerpt.model.EMExcerptItemModel
import android.widget.TextView
import androidx.lifecycle.Observer
import com.obnevio.R
import com.obnevio.calrazo.ui.detail.CalraZoDeviceDetailFragment
import com.obnevio.jalnolix.ui.GraphNodeFragment
import com.obnevio.task.calendar.EventDetailActivity

class SwitchObserver(private val withArg: Any, private val type: Int) : Observer<Any?> {
    companion object {
        const val FRAGMENT_NOTES_CHANGED = 0
        const val DELEGATE_BLE_OFFLINE_NOTES_CHANGED = 1
        const val GRAPH_NOTE_NUM_CHANGED = 2
    }

    override fun onChanged(t: Any?) {
        @Suppress("UNCHECKED_CAST")
        when (type) {
            // A null list becomes an empty mutable list, so the fragment always receives a list it
            // can modify.
            FRAGMENT_NOTES_CHANGED -> (withArg as EMExcerptListFragment).bindExcerpts((t as List<EMExcerptItemModel>?).orEmpty().toMutableList())
            DELEGATE_BLE_OFFLINE_NOTES_CHANGED -> CalraZoDeviceDetailFragment.onOfflineMarksReceived(withArg as CalraZoDeviceDetailFragment, t as ArrayList<Float>?)
            GRAPH_NOTE_NUM_CHANGED -> {
                val fragment = withArg as GraphNodeFragment
                // The count is shown in parentheses, so 5 becomes (5) and null becomes (null), and
                // the fragment's view must exist for the TextView cast to succeed.
                val count = t as Int?
                (fragment.view?.findViewById<View>(R.id.notebook_note_num_text) as TextView).text = "(" + count + ")"
            }
            else -> EventDetailActivity.onLoadingVisibilityChanged(withArg as EventDetailActivity, t as Boolean?)
        }
    }
}
