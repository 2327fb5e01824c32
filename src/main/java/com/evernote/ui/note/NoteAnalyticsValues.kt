package com.evernote.ui.note

import analytics.AnalyticsDimension

/**
 * The dimensions sent with the note screen's events: the note's guid and the user id of the
 * fragment's account (as the other note trackers send them).
 */
internal class NoteAnalyticsValues(fragment: CeNoteFragment) : HashMap<AnalyticsDimension, String>() {

    init {
        put(AnalyticsDimension.NOTE_ID, fragment.getNoteGuid())
        put(AnalyticsDimension.USER_ID, fragment.getAccount().userId().toString())
    }
}
