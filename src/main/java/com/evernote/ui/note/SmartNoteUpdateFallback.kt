/*
 * Reloads the fragment's note after a failed smart update check.
 */
package com.evernote.ui.note

internal class SmartNoteUpdateFallback(private val task: SmartNoteUpdateTask) : Runnable {
    override fun run() {
        task.fragment.reloadNote()
    }
}
