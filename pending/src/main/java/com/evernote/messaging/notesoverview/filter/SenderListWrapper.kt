package com.evernote.messaging.notesoverview.filter

import com.evernote.messaging.notesoverview.AttachmentSender
import r.a.k0.j_2

/**
 * Wraps the full list, so the view-all button is always hidden.
 */
internal object SenderListWrapper : j_2<List<AttachmentSender>, SharedWithMeFilterState> {
    override fun apply(t: List<AttachmentSender>): SharedWithMeFilterState {
        return SharedWithMeFilterState(t, false)
    }
}
