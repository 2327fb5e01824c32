package com.evernote.ui.note

/**
 * Keeps a note's share entrances in step with its blog publication: once the note is found
 * published as a blog note, publishing it again is off (the screen shows the published send icon
 * and offers unpublishing instead), and the fragment's menu is rebuilt to show it.
 */
object ShareRelationshipManager {
    fun disableBlogShareAndUpdate(noteGuid: String, fragment: CeNoteFragment) {
        // The answer may come for a note the fragment no longer shows.
        if (noteGuid != fragment.getNoteGuid2()) {
            return
        }
        fragment.published = true
        fragment.activity?.invalidateOptionsMenu()
    }
}
