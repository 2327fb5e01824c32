/*
 * Handles the two choices of the save-note result dialog: each tracks an event, and going on opens
 * the note only while the fragment is attached and a guid is present.
 */
package com.obnevio.everheadset.ui.fragment

import com.evernote.util.DialogFactory

class NoteDialogListener(
    private val fragment: SoldeLioTranslateFragment,
    private val s: String?
) : DialogFactory.SaveNoteResultListener {

    override fun onGo() {
        fragment.trackEvent("view_note")
        if (!fragment.isDetached) {
            s?.let { fragment.openNote(it) }
        }
    }

    override fun onStay() {
        fragment.trackEvent("stay_current_page")
    }
}
