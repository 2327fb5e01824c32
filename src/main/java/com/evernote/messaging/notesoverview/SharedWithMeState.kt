/*
 * Holds one immutable snapshot of the screen: groups, order, filter and display flags; copy()
 * derives the next snapshot.
 */
package com.evernote.messaging.notesoverview

import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment

data class SharedWithMeState(
        val attachmentGroups: List<MessageAttachmentGroup>,
        val order: MessageAttachmentGroupOrder,
        val renderedFilterItem: SharedWithMeState.RenderedFilterItem,
        val showEmptyState: Boolean,
        val showFilterEmptyState: Boolean,
        val showFle: Boolean,
        /**
         * 是否正在加载内容
         */
        val isContentLoading: Boolean

) {
    /**
     * Wraps a nullable filter so that "no filter" is still an explicit value.
     */
    data class RenderedFilterItem(val filterItem: SharedWithMeFilterFragment.ShareFilterItem?)
}
