package com.evernote.messaging.notesoverview.filter

/**
 * The values of [SharedWithMeFilterFragment.ShareFilterItem.filterType]: what the shared-with-me
 * list is narrowed to (the filter screen's notes and notebooks buttons, and a tapped sender row).
 */
object ShareFilterType {
    const val NOTES = 1
    const val NOTEBOOKS = 2
    const val SENDER = 3
    /** ShareFilterItem.DEFAULT: nothing narrowed. */
    const val DEFAULT = 4
}
