package com.evernote.messaging.notesoverview

/**
 * The kinds of rows of the shared-with-me list, by the value sharedItemTypeAt gives: a group's
 * title row (1), a shared note (2), a shared notebook (3). The ordinal is the row's view type.
 */
enum class SharedItemType(val value: Int) {
    HEADER(1),
    ITEM(2),
    NOTEBOOK(3);

    companion object {
        @JvmStatic
        fun of(value: Int): SharedItemType = values().first { it.value == value }
    }
}
