package com.evernote.messaging.notesoverview

import messaging.AttachmentType
import com.evernote.messaging.SharedWithMeItem

/**
 * Returns the title of the group that the given index falls into, or null if there isn't any
 */

internal fun List<MessageAttachmentGroup>.groupTitleAt(index: Int ): String? {
    if (index < 0) return null
    var i = index
    // Positions run through the groups in order, each spanning itemSlots. With groups of 3 and 2
    // items, indexes 0-3 are group one, 4-6 are group two, and 7 or more return null.
    this.forEach {
        if (i < it.itemSlots) {
            return it.title
        } else {
            i -= it.itemSlots
        }
    }
    return null
}

/**
 *
 * Returns the attachment at the given index, or null if there isn't any
 */

internal fun List<MessageAttachmentGroup>.attachmentAt(index: Int): SharedWithMeItem? {
    if (index < 0) return null
    var i = index
    this.forEach {
        // A zero offset at the start of any group is that group's title row.
        if (i == 0) {
            // This is a title slot
            return null
        }
        if (i < it.itemSlots) {
            // Minus one skips the title slot, so index 2 in a group maps to items[1].
            return it.items[i - 1]
        } else {
            i -= it.itemSlots
        }
    }
    return null
}

/**
 * Returns the item type at the given index: 1 when there is no attachment there,
 * 2 for a note and 3 for a notebook.
 */

internal fun List<MessageAttachmentGroup>.sharedItemTypeAt(i: Int): Int {
    // Title rows, negative indexes and indexes past the end all map to 1.
    val item = attachmentAt(i) ?: return 1
    return when (item.type) {
        AttachmentType.NOTE -> 2
        AttachmentType.NOTEBOOK -> 3
    }
}
