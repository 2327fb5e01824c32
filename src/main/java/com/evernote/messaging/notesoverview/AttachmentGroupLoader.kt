/*
 * Picks a grouper from the order's sort key and hands it the filter text, order and filter item.
 * Sorting by user, by date shared and by title each use their own grouper.
 */
package com.evernote.messaging.notesoverview

import android.content.Context
import com.evernote.messaging.MessageUtil
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment

open class AttachmentGroupLoader(private val context: Context, private val queryHelper: MessageUtil) {
    open fun load(
        filterText: String,
        order: MessageAttachmentGroupOrder,
        filterItem: SharedWithMeFilterFragment.ShareFilterItem
    ): List<MessageAttachmentGroup> {
        // The when has no else branch, so a new SortKey value must get a grouper here before this
        // compiles.
        return order.run {
            when (orderType) {
                MessageAttachmentGroup.SortKey.USER -> {
                    OtherUsersGrouper(context, queryHelper)
                }
                MessageAttachmentGroup.SortKey.DATE_SHARED -> {
                    DateThreadGrouper(queryHelper)
                }
                MessageAttachmentGroup.SortKey.TITLE -> {
                    NotesNotebooksGrouper(context, queryHelper)
                }
            }
        }.groupThreads(filterText, order, filterItem)
    }
}
