/*
 * Groups shared items by sender name and collects unnamed senders under the other-users label. The
 * groups are sorted by OtherUsersComparator and reversed when the order asks.
 */
package com.evernote.messaging.notesoverview

import android.content.Context
import com.evernote.messaging.MessageUtil
import com.evernote.messaging.SharedWithMeItem
import com.obnevio.R
import app.image.ContactType

internal class OtherUsersGrouper(context: Context, messageUtil: MessageUtil) : ThreadGrouper(messageUtil,

        OtherUsersComparator(context.getString(R.string.other_users))) {

    private val otherUsersLabel = context.getString(R.string.other_users)

    override fun labelFor(item: SharedWithMeItem) = if (item.contactName.isNullOrBlank()) {
        otherUsersLabel
    } else if (item.contactId == item.contactName && item.contactType != ContactType.EMAIL) {
        otherUsersLabel
    } else {
        item.contactName
    }
}
