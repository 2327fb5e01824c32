/*
 * Scrolls the fragment to the task's text and anchor.
 */
package com.evernote.ui.note

internal class DelayedContentReload(private val editableReady: EditableReadyCallback) : Runnable {
    override fun run() {
        val task = editableReady.task
        task.noteFragment.scrollToText(task.text, task.anchor)
    }
}
