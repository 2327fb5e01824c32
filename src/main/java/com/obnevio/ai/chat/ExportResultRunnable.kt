/*
 * Runs on the main thread after an export: it closes the saving dialog, then logs click_export
 * with success or failed and shows the matching toast.
 */
package com.obnevio.ai.chat

import com.evernote.util.ToastUtils
import com.obnevio.R

/**
 * 保存结果回调后在主线程处理的Runnable
 */
class ExportResultRunnable(
    private val activity: PdfAiChatActivity,
    private val success: Boolean
) : Runnable {
    override fun run() {
        with(activity) {
            // The dialog is dismissed before either branch runs, so it is closed whatever the
            // result.
            dismissSavingDialog()
            if (success) {
                logSourceEvent("click_export", "success")
                ToastUtils.show(R.string.txt_export_success)
            } else {
                logSourceEvent("click_export", "failed")
                ToastUtils.show(R.string.txt_export_failed)
            }
        }
    }
}
