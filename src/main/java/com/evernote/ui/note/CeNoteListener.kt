package com.evernote.ui.note

import com.evernote.note.composer.richtext.RichTextComposer

/**
 * Hears the CE composer on the note fragment's behalf: the note's rich text has been shown (the
 * fragment marks its content loaded and opens its latch), or text is to replace what it shows.
 */
class CeNoteListener(private val fragment: CeNoteFragment) : RichTextComposer.RichTextListener {
    override fun onRichTextLoaded() {
        fragment.onRichTextLoaded()
    }

    override fun setRichText(text: String) {
        fragment.setRichText(text)
    }
}
