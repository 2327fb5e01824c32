/*
 * Sets the text of binding.q from a tag filter, mirroring the notebook label logic.
 * RECALL_FILTER_ALL shows the all-tags string. Any other range type keeps only the GUIDs of tags
 * the current account still holds, passes that count to updateTagCount, and picks the single or
 * counted string.
 */
package com.obnevio.noteReview.ui

import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.noteReview.net.response.RecallFilterItems
import com.obnevio.noteReview.net.response.RecallNoteFilterRangeType
import kotlin.jvm.internal.Lambda

internal class TagFilterLabelUpdater(private val activity: NoteReviewSettingActivity) :
    Lambda<Unit>(1), (RecallFilterItems) -> Unit {
    override fun invoke(filter: RecallFilterItems) {
        activity.binding.q.text = when (filter.filterRangeType) {
            RecallNoteFilterRangeType.RECALL_FILTER_ALL -> activity.getString(R.string.nrs_all_tags)
            else -> {
                // only count tags that still exist in the current account
                val tags = filter.includeGuid?.filter {
                    AccountUtils.accountManager().currentAccount().tagHelper().containsTag(it, false)
                } ?: emptyList()
                activity.viewModelOf.updateTagCount(tags.size)
                if (tags.size == 1) {
                    activity.getString(R.string.nrs_all_tags_single)
                } else {
                    activity.getString(R.string.nrs_all_tags_multi, tags.size)
                }
            }
        }
    }
}
