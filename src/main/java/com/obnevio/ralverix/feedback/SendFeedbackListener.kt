/*
 * Confirm-button listener: shows the progress dialog first so it covers the send, asks the owner
 * to email the file at filePath with the feedback type, then dismisses the dialog and logs the
 * click as accepted.
 */
package com.obnevio.ralverix.feedback

import android.content.DialogInterface
import com.obnevio.ralverix.util.ProgressDialogHelper

/**
 * 确认邮件发送事件的监听
 */
internal class SendFeedbackListener(private val owner: OfflineDotManager,
                                    private val filePath: String,
                                    private val feedbackType: Int)
    : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        ProgressDialogHelper.showProgressDialog()
        OfflineDotManager.sendFeedbackEmail(owner, filePath, feedbackType)
        dialog.dismiss()
        OfflineDotManager.logFeedbackAdminClick(owner, true)
    }
}
