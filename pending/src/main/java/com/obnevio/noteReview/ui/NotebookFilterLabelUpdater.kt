/*
 * Sets the text of binding.o from a notebook filter. RECALL_FILTER_ALL shows the all-notebooks
 * string. Any other range type keeps only the included GUIDs that the current account still
 * contains. It reports that count to the view model through updateNotebookCount, then picks the
 * single string or the counted multi string.
 */
package com.obnevio.noteReview.ui

import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.noteReview.net.response.RecallFilterItems
import com.obnevio.noteReview.net.response.RecallNoteFilterRangeType
import kotlin.jvm.internal.Lambda

internal class NotebookFilterLabelUpdater(private val activity: NoteReviewSettingActivity) :
    Lambda<Unit>(1), (RecallFilterItems) -> Unit {
    override fun invoke(filter: RecallFilterItems) {
        activity.binding.o.text = when (filter.filterRangeType) {
            RecallNoteFilterRangeType.RECALL_FILTER_ALL -> activity.getString(R.string.nrs_all_notebooks)
            else -> {
                // only count notebooks that still exist in the current account
                val notebooks = filter.includeGuid?.filter {
                    AccountUtils.accountManager().currentAccount().notebookHelper().containsNotebook(it, false)
                } ?: emptyList()
                activity.viewModelOf.updateNotebookCount(notebooks.size)
                if (notebooks.size == 1) {
                    activity.getString(R.string.nrs_notebooks_single)
                } else {
                    activity.getString(R.string.nrs_notebooks_multi, notebooks.size)
                }
            }
        }
    }
}
