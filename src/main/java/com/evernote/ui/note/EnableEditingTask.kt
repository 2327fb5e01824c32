/*
 * Makes the composer editable with a callback that later focuses it and scrolls to text and
 * anchor; does nothing until content is loaded.
 */
package com.evernote.ui.note

import com.evernote.note.composer.richtext.RichTextComposerCe

internal class EnableEditingTask(val noteFragment: CeNoteFragment, val text: String?, val anchor: String?) : Runnable {
    override fun run() {
        if ((noteFragment.composer as RichTextComposerCe).isContentLoaded) {
            (noteFragment.composer as RichTextComposerCe).setEditable(true, EditableReadyCallback(this))
        }
    }
}
