/*
 * Routes observer callbacks to one of several screen handlers, chosen by the fixed dispatchId
 * given at construction. Each branch casts both the stored target and the delivered value to the
 * types its handler expects, so a mismatched target or value for a given id throws
 * ClassCastException. Ids 0 to 4 forward to static handlers on their screens. Any other id updates
 * the event-setting screen directly.
 */
package com.obnevio.ai.preview.fragment

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.obnevio.R
import com.obnevio.everhub.EverHubNotebookActivity
import com.obnevio.cyrilin.excerpt.fragment.EMExcerptSyncFragment
import com.obnevio.calrazo.bean.UnBindRequestBean
import com.obnevio.calrazo.ui.CalraZoDetailMenu
import com.obnevio.everscan.bean.VocabularyPro
import com.obnevio.everscan.ui.vocabulary.VocabularyActivity
import com.obnevio.task.calendar.EventSettingActivity

class ObserverDispatcher(private val target: Any, val dispatchId: Int): Observer<Any?> {
    override fun onChanged(p0: Any?) {
        when(dispatchId) {
            0 -> {
                StartAIPreviewGuideFragment.onRegistrationStatusChanged(target as StartAIPreviewGuideFragment, p0 as Int?)
            }

            1 -> {
                // Unlike the other branches, this cast is to non-null Boolean, so a null value
                // throws instead of reaching the handler.
                EverHubNotebookActivity.showNotebookFragment(target as EverHubNotebookActivity, p0 as Boolean)
            }

            2 -> {
                EMExcerptSyncFragment.handleSyncStateResult(target as EMExcerptSyncFragment, p0 as Int?)
            }

            3 -> {
                CalraZoDetailMenu.onUnbindResult(target as CalraZoDetailMenu, p0 as UnBindRequestBean?)
            }

            4 -> {
                VocabularyActivity.onListOriginalChanged(target as VocabularyActivity, p0 as MutableList<VocabularyPro>?)
            }

            else -> {
                // Every id outside 0 to 4 lands here, for example 5 or -1, so such a dispatcher
                // must be built with an EventSettingActivity target.
                val activity = target as EventSettingActivity
                // A null value throws at this non-null cast.
                val hideDetails = p0 as Boolean
                // Date and reminder rows are shown only while the flag is off
                val show = !hideDetails
                val dateLayout: View = activity.findViewById<LinearLayout>(R.id.ll_event_date)
                dateLayout.visibility = if (show) View.VISIBLE else View.GONE
                val reminderLayout: View = activity.findViewById<FrameLayout>(R.id.fl_event_reminder)
                reminderLayout.visibility = if (show) View.VISIBLE else View.GONE
                // The title is reset on every change, whatever the flag's value.
                activity.findViewById<TextView>(R.id.tv_title).text =
                    activity.getString(R.string.schedule_reset_rule_title)
            }
        }
    }
}
