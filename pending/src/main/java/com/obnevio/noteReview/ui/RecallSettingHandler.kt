/*
 * Fills the settings screen from a recall setting: filter UI, push time, review count and note
 * range name. A null setting leaves the screen unchanged.
 */
package com.obnevio.noteReview.ui

import com.obnevio.R
import com.obnevio.noteReview.net.response.RecallSetting

internal class RecallSettingHandler(
    private val activity: NoteReviewSettingActivity
) : (RecallSetting?) -> Unit {

    override operator fun invoke(it: RecallSetting?) {
        if (it == null) {
            return
        }
        NoteReviewSettingActivity.updateFilterUi(activity, it.filterType)
        NoteReviewSettingActivity.getBinding(activity).run {
            remindTimeValue.text = it.pushAt
            reviewCountValue.text = activity.getString(R.string.nrs_review_count_desc, it.recallPagesize)
            // The range name is picked by enum ordinal, so rangeTypeNames must follow declaration
            // order. An ordinal past the end of the list shows empty text.
            val index = it.recallNoteRangeType.ordinal
            val items = NoteReviewSettingActivity.getViewModelOf(activity).rangeTypeNames
            val name = if (index in items.indices) items[index] else ""
            noteRangeValue.text = name
        }
    }
}
