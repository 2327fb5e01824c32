/*
 * Wraps a list of attachment senders into a SharedWithMeFilterState, always passing false as the
 * second argument.
 */
package com.evernote.messaging.notesoverview.filter

import com.evernote.messaging.notesoverview.AttachmentSender
import io.reactivex.functions.Function

internal object SenderListWrapper : Function<List<AttachmentSender>, SharedWithMeFilterState> {
    override fun apply(t: List<AttachmentSender>): SharedWithMeFilterState {
        return SharedWithMeFilterState(t, false)
    }
}
