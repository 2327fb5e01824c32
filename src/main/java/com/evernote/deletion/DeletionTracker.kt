package com.evernote.deletion

import com.evernote.client.tracker.Tracker
import logging2.Logger2

/**
 * Records that the user deleted a note: the place the deletion came from goes to the tracker, the
 * note's title only to the log.
 */
object DeletionTracker {

    private val LOG = Logger2.forClass(DeletionTracker::class.java)

    @JvmStatic
    fun track(source: String, title: String?) {
        LOG.info("note deleted $source: $title")
        Tracker.trackEvent("note", "note_deleted", source)
    }

    /** Records that the user emptied the trash (EmptyTrashAsyncTask). */
    @JvmStatic
    fun trackTrashEmptied() {
        LOG.info("trash emptied")
        Tracker.trackEvent("note", "trash_emptied", "trash")
    }
}
