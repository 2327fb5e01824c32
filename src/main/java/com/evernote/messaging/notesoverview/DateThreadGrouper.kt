/*
 * Groups shared items by the year and month they were sent. labelFor turns sentAt into text, and
 * because the base class skips raw keys for this type, adjustKey parses it back and formats it.
 */
package com.evernote.messaging.notesoverview

import com.evernote.messaging.MessageUtil
import com.evernote.messaging.SharedWithMeItem
import java.text.SimpleDateFormat
import java.util.Locale

internal class DateThreadGrouper(messageUtil: MessageUtil) : ThreadGrouper(messageUtil) {

    private val dateFormat = SimpleDateFormat("yyyy年MM月 ", Locale.getDefault())

    override fun adjustKey(item: SharedWithMeItem, key: String): String? {
        return dateFormat.format(key.toLong())
    }

    override fun labelFor(item: SharedWithMeItem): String? {
        return item.sentAt.toString()
    }
}
