package com.evernote.task.ui.activity

import org.jetbrains.anko.sdk27.coroutines.__TextWatcher

internal class TextChangedLambda(
    private val activity: TaskListEditorActivity,
) : (__TextWatcher) -> Unit {
    /**
     * Registers an Anko text watcher whose afterTextChanged re-evaluates the editor's save button
     * on every edit.
     */
    override fun invoke(it: __TextWatcher) {
        it.afterTextChanged { TaskListEditorActivity.refreshSaveButton(activity) }
    }
}
