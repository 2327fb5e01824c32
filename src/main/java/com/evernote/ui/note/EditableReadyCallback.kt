/*
 * Once the composer is editable, focuses it and posts a scroll to the task's text 100 ms later.
 */
package com.evernote.ui.note

import com.evernote.note.composer.richtext.RichTextComposerCe

internal class EditableReadyCallback(val task: EnableEditingTask) : RichTextComposerCe.EditableCallback {
    override fun onComplete() {
        (task.noteFragment.composer as RichTextComposerCe).requestCeFocus()
        (task.noteFragment.composer as RichTextComposerCe).postDelayed(DelayedContentReload(this), 100)
    }
}
