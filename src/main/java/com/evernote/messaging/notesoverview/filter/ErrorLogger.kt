package com.evernote.messaging.notesoverview.filter

import logging3.Timber as b_2

/**
 * Error callback for the filter state stream; it only logs.
 */
internal object ErrorLogger : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        // Priority 6 is the error level; no tag and no message
        b_2.logWithoutTag(6, null, it, null)
    }
}
