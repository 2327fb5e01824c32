/*
 * Analytics dimension map prefilled with the fragment's note GUID under NOTE_ID.
 */
package com.evernote.ui.note

import analytics.AnalyticsDimension

internal class NoteIdParams(private val noteFragment: CeNoteFragment) : HashMap<AnalyticsDimension, String?>() {

    init {
        put(AnalyticsDimension.NOTE_ID, noteFragment.getNoteGuid2())
    }
}
