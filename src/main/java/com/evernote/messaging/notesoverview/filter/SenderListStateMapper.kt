/*
 * Caps the sender list at three entries for display and sets the show-all flag when the list was
 * longer.
 */
package com.evernote.messaging.notesoverview.filter

import com.evernote.messaging.notesoverview.AttachmentSender

internal object SenderListStateMapper : (List<AttachmentSender>) -> SharedWithMeFilterState {

    private const val DISPLAY_LIMIT = 3

    override fun invoke(it: List<AttachmentSender>): SharedWithMeFilterState {
        val showAll = it.size > DISPLAY_LIMIT
        // With four senders, the first three are kept and showAll is true.
        val displayed = if (showAll) it.subList(0, DISPLAY_LIMIT) else it
        return SharedWithMeFilterState(
            attachmentSenders = displayed,
            showShowAllButton = showAll
        )
    }
}
