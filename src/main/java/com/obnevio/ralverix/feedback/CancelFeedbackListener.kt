/*
 * Dialog button listener that dismisses the dialog and logs the feedback click on the owner as
 * declined (false).
 */
package com.obnevio.ralverix.feedback

import android.content.DialogInterface

/**
 * 取消邮件发送事件的监听
 */
internal class CancelFeedbackListener(private val owner: OfflineDotManager) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        OfflineDotManager.logFeedbackAdminClick(owner, false)
    }
}
