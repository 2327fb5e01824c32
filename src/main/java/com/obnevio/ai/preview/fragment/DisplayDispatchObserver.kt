/*
 * Lets one LiveData Observer class serve several screens: type picks which screen's handler
 * receives each emitted value, and data is cast to the type that handler takes. Most branches
 * forward to a static handler on the target class. Type 4 writes the count straight into a text
 * view, and every unmatched type updates the event detail share state.
 */
package com.obnevio.ai.preview.fragment

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.paging.PagedList
import com.obnevio.R
import com.obnevio.bindmobile.fragment.BindMobileFragment
import com.obnevio.cyrilin.excerpt.fragment.EMExcerptListFragment
import com.obnevio.library.SuggestLibraryFragment
import com.obnevio.library.bean.ThirdPartyMaterial
import com.obnevio.jalnolix.ui.GraphNodeFragment
import com.obnevio.task.calendar.EventDetailActivity
import com.obnevio.task.calendar.common.ScheduleShareState

class DisplayDispatchObserver(val target: Any, val type: Int) : Observer<Any?> {
    override fun onChanged(data: Any?) {
        when (type) {
            0 -> BindMobileAIPreviewGuideFragment.onCheckRegistrationStatus(
                target as BindMobileAIPreviewGuideFragment, data as Int?
            )
            1 -> BindMobileFragment.onRegistrationStatusChanged(target as BindMobileFragment, data as Int?)
            2 -> EMExcerptListFragment.onNotifyPosition(target as EMExcerptListFragment, data as Int?)
            3 -> (target as SuggestLibraryFragment).submitMaterials(data as PagedList<ThirdPartyMaterial>?)
            4 -> {
                val fragment = target as GraphNodeFragment
                // The count is shown in parentheses, so 12 becomes "(12)" and a null emission
                // becomes "(null)"; the cast to TextView needs the fragment's view to exist when
                // the value arrives.
                val count = data as Int?
                (fragment.view?.findViewById<View>(R.id.notebook_note_num_text) as TextView).text = "($count)"
            }
            else -> EventDetailActivity.updateShareState(target as EventDetailActivity, data as ScheduleShareState?)
        }
    }
}
