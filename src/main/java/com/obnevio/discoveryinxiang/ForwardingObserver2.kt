/*
 * Forwards observer updates to one of several screens, choosing the handler by the kind fixed at
 * construction and casting target and value to that handler's types. Kinds 0 and 2 call static
 * handlers, kind 1 shows or hides a list inline, and every other kind goes to the event detail
 * handler.
 */
package com.obnevio.discoveryinxiang

import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import com.obnevio.ai.rec.adapter.RecAiContentAdapter
import com.obnevio.everheadset.ui.fragment.SoldeLioTranslateListFragment
import com.obnevio.calrazo.ui.detail.CalraZoDeviceDetailFragment
import com.obnevio.task.calendar.EventDetailActivity
import com.obnevio.task.calendar.common.ScheduleEvent

// Shared observer whose behaviour is selected by kind.
class ForwardingObserver2(val target: Any?, val kind: Int) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        // A mismatched target and kind fails here with ClassCastException, not when the observer
        // is constructed.
        when (kind) {
            0 -> EverHubSearchAuthorFragment.onSearchChanged(target as EverHubSearchAuthorFragment, t as String?)
            1 -> {
                val fragment = target as SoldeLioTranslateListFragment
                @Suppress("UNCHECKED_CAST")
                val list = t as List<Nothing>?
                if (list == null || list.isEmpty()) {
                    val view = fragment.findCachedViewById(R.id.rv_ai_content) as RecyclerView
                    view.visibility = View.GONE
                } else {
                    val view = fragment.findCachedViewById(R.id.rv_ai_content) as RecyclerView
                    view.visibility = View.VISIBLE
                    view.layoutManager = LinearLayoutManager(fragment.requireContext())
                    view.adapter = RecAiContentAdapter(list)
                }
            }
            2 -> CalraZoDeviceDetailFragment.handleOfflineFileList(target as CalraZoDeviceDetailFragment, t as ArrayList<*>?)
            else -> EventDetailActivity.onEventChanged(target as EventDetailActivity, t as ScheduleEvent?)
        }
    }
}
