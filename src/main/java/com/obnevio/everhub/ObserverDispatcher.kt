/*
 * Provides one Observer class that several screens share. The integer type selects which target
 * class receives the value and which of its handlers is called. Each type must be paired with its
 * matching target and value type, because the unchecked casts throw otherwise. For example,
 * EverHubNotebookActivity passes itself with type 0 for its loading LiveData.
 */
package com.obnevio.everhub

import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import com.obnevio.ai.rec.adapter.RecAiContentAdapter
import com.obnevio.cyrilin.excerpt.fragment.EMExcerptSyncFragment
import com.obnevio.ralverix.connect.guide.RalveRixTypeSelectFragment
import com.obnevio.everscan.ui.translate.TranslateListFragment
import com.obnevio.task.calendar.EventSettingActivity
import com.obnevio.task.calendar.common.ScheduleEvent

/** Routes LiveData changes to the handler selected by [type]. */
class ObserverDispatcher(val target: Any, val type : Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        // The else branch handles every type above 3. It casts the value to a non-null
        // ScheduleEvent, so it requires a non-null value.
        when(type) {
            0->{EverHubNotebookActivity.refreshNotebookList(target as EverHubNotebookActivity, value as Boolean?)}
            1->{(target as EMExcerptSyncFragment).onSyncCountChanged(value as Int?)}
            2->{(target as RalveRixTypeSelectFragment).updateTypeList(value as List<String?>?)}
            3->{
                val fragment = target as TranslateListFragment
                @Suppress("UNCHECKED_CAST")
                val list = value as List<Nothing>?
                if (list.isNullOrEmpty()) {
                    fragment.requireView().findViewById<RecyclerView>(R.id.rv_ai_content).visibility = View.GONE
                } else {
                    fragment.requireView().findViewById<RecyclerView>(R.id.rv_ai_content).apply {
                        visibility = View.VISIBLE
                        layoutManager = LinearLayoutManager(fragment.requireContext())
                        adapter = RecAiContentAdapter(list)
                    }
                }
            }
            else->{
                (target as EventSettingActivity).updateViews(value as ScheduleEvent)
            }
        }
    }
}
