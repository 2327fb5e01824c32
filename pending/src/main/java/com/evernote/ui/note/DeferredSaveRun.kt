/*
 * Calls the fragment's deferred save using the values held by a DeferredSaveTask.
 */
package com.evernote.ui.note

internal class DeferredSaveRun(private val task: DeferredSaveTask) : Runnable {
    override fun run() {
        task.fragment.handleDeferredSave(task.noteGuid, task.flag, task.title, task.source, task.sourceUrl)
    }
}
