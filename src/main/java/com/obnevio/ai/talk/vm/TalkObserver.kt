/*
 * Routes a LiveData change to a handler chosen by kind. Kind 0 calls target as a lambda, kinds 1
 * to 3 call static handlers on the matching screen, and any other kind goes to the recurrence
 * handler. The target's type must match the kind, or the cast throws ClassCastException.
 */
package com.obnevio.ai.talk.vm

import androidx.lifecycle.Observer
import com.obnevio.everhub.EverHubNotebookActivity
import com.obnevio.everhub.bean.EverHubNotebook
import com.obnevio.cyrilin.excerpt.fragment.EMExcerptSyncFragment
import com.obnevio.everscan.ui.vocabulary.VocabularyActivity
import com.obnevio.task.calendar.EventSettingActivity
import com.obnevio.task.calendar.common.RecurrenceRule

class TalkObserver(val target: Any, val kind: Int) : Observer<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun onChanged(it: Any?) {
        when (kind) {
            0 -> (target as (Any?) -> Unit).invoke(it)
            // A null notebook is skipped, so no fragment is shown.
            1 -> (it as EverHubNotebook?)?.let { notebook -> EverHubNotebookActivity.showNoteFragment(target as EverHubNotebookActivity, notebook) }
            2 -> EMExcerptSyncFragment.onSyncStateChanged(target as EMExcerptSyncFragment, it as Int?)
            3 -> VocabularyActivity.onListsChanged(target as VocabularyActivity, it as List<*>?)
            else -> EventSettingActivity.onRecurrenceChanged(target as EventSettingActivity, it as RecurrenceRule?)
        }
    }
}
