/*
 * Models a titled group of shared items and the keys used to order groups.
 */
package com.evernote.messaging.notesoverview

import com.evernote.messaging.SharedWithMeItem

/**
 * Represents a group of attachments.
 */
data class MessageAttachmentGroup(
        val items: List<SharedWithMeItem>,
        val key: String,
        val title: String
) {

    /**
     * Includes the title row, so 3 items occupy 4 slots.
     */
    val itemSlots = items.size + 1 // Title slot

    enum class SortKey(val gaLabel: String) {
        DATE_SHARED("share_date"),
        TITLE("title"),
        USER("shared_by")
    }


}
