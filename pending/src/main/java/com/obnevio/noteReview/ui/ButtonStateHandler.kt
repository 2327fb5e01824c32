/*
 * Enables the edit button at full opacity only when the guid is a space note that the view model
 * can edit. Otherwise the button is dimmed to 0.5 and disabled, and a null guid changes nothing.
 */
package com.obnevio.noteReview.ui

import com.evernote.task.util.TaskNoteUtil

internal class ButtonStateHandler(
    private val activity: NoteReviewActivity
) : (String?) -> Unit {

    override operator fun invoke(guid: String?) {
        val targetGuid = guid ?: return
        val isSpaceNote = TaskNoteUtil.isSpaceNote(targetGuid)
        val isEdit = NoteReviewActivity.getActivityViewModel(activity).canEdit(targetGuid)
        // 将alpha统一设置
        val alpha = if (isSpaceNote && isEdit) {
            1.0F
        } else {
            0.5F
        }
        NoteReviewActivity.getBinding(activity)?.bottomBar?.actionEdit?.run {
            this.alpha = alpha
            isEnabled = isSpaceNote && isEdit
        }
    }
}
