/*
 * Holds the senders to show and whether the show-all button appears; default returns one shared
 * empty, button-hidden instance.
 */
package com.evernote.messaging.notesoverview.filter

import com.evernote.messaging.notesoverview.AttachmentSender

data class SharedWithMeFilterState(
    val attachmentSenders: List<AttachmentSender>,
    val showShowAllButton: Boolean
) {
    companion object {
        private val DEFAULT = SharedWithMeFilterState(
            attachmentSenders = emptyList(),
            showShowAllButton = false
        )

        @JvmStatic
        fun default(): SharedWithMeFilterState = DEFAULT
    }
}
