/*
 * Fills the task list editor's form from a loaded TaskList: the title text, an editable or locked
 * title field, and the selected color. A null list leaves every view as it is.
 */
package com.evernote.task.ui.activity

import android.view.View
import com.evernote.task.model.TaskList
import com.evernote.task.ui.presenter.TaskListColors
import com.evernote.util.KeyboardUtils

internal class TaskListBindLambda(
    private val activity: TaskListEditorActivity,
) : (TaskList?) -> Unit {
    override fun invoke(taskList: TaskList?) {
            taskList?.let {
                activity.viewBinding.etTitle.setText(it.title)
                // The inbox list's title is shown dimmed and cannot take focus or edits.
                if (activity.isInboxList) {
                    activity.viewBinding.etTitle.apply {
                        isEnabled = false
                        isFocusable = false
                        isFocusableInTouchMode = false
                        alpha = 0.5f
                    }
                    activity.viewBinding.etFakeInput.visibility = View.VISIBLE
                    // With the title locked, the keyboard is opened on etFakeInput instead.
                    KeyboardUtils.showKeyboardDelayed(activity.viewBinding.etFakeInput, 50L)
                } else {
                    activity.viewBinding.etTitle.setSelection(it.title.length)
                }
                // colorAdapter may be null, and then no color is preselected.
                activity.colorAdapter?.selectColor(TaskListColors.findColor(it.argbColor))
            }
        }
}
