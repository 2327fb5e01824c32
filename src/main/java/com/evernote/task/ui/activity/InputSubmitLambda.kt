/*
 * Deferred action that opens the editor's AI dialog for the input string captured at construction.
 */
package com.evernote.task.ui.activity

internal class InputSubmitLambda(
    private val activity: TaskListEditorActivity,
    private val input: String,
) : () -> Unit {
    override fun invoke() {
            TaskListEditorActivity.showAiDialog(activity, input)
        }
}
