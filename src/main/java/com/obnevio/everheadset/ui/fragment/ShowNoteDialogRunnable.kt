/*
 * Runs on the main thread to show the save-note result dialog and passes the note guid on to its
 * listener.
 */
package com.obnevio.everheadset.ui.fragment

import com.evernote.util.DialogFactory

class ShowNoteDialogRunnable(
    private val fragment: SoldeLioTranslateFragment,
    private val s: String?
) : Runnable {

    override fun run() {
        DialogFactory.createSaveNoteResultDialog(
            fragment.requireContext(),
            NoteDialogListener(fragment, s)
        ).show()
    }
}
