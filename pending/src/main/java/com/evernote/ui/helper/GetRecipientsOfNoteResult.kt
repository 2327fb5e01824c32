package com.evernote.ui.helper

import BridgeNotification

/**
 * The result of getting the recipients of a note.
 *
 * [recipientsResolvedByUserId] maps from a user ID to a [BridgeNotification.Recipient] object.
 *
 * [unresolvedRecipients] holds the [BridgeNotification.Recipient] objects that are not resolved yet.
 */
data class GetRecipientsOfNoteResult(
        val recipientsResolvedByUserId: Map<Int, BridgeNotification.Recipient>,
        val unresolvedRecipients: Map<Long, BridgeNotification.Recipient>
)
