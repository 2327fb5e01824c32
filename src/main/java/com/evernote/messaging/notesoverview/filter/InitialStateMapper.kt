/*
 * Wraps the full sender list into filter state unchanged, keeping the show-all button hidden since
 * nothing is cut off.
 */
package com.evernote.messaging.notesoverview.filter

import com.evernote.messaging.notesoverview.AttachmentSender

internal object InitialStateMapper : (List<AttachmentSender>) -> SharedWithMeFilterState {
    override fun invoke(it: List<AttachmentSender>): SharedWithMeFilterState {
        return SharedWithMeFilterState(attachmentSenders = it, showShowAllButton = false)
    }
}
