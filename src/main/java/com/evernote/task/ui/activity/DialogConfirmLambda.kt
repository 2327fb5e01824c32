/*
 * Confirms the editor's AI dialog. With names, tag and labels all null or empty, it only dismisses
 * the dialog. Otherwise it applies them with the code.
 */
package com.evernote.task.ui.activity

internal class DialogConfirmLambda(
    private val activity: TaskListEditorActivity,
) : (List<String>?, String?, String?, Int) -> Unit {
    override fun invoke(taskNames: List<String>?, tag: String?, labels: String?, code: Int) {
                    if (taskNames.isNullOrEmpty() && tag.isNullOrEmpty() && labels.isNullOrEmpty()) {
                        TaskListEditorActivity.getAiDialog(activity)?.dismiss()
                        return
                    }
                    // Any exception from onApplyClick is caught and dropped here.
                    kotlin.runCatching {
                        TaskListEditorActivity.onApplyClick(activity, labels, tag, taskNames, code)
                    }
                }
}
