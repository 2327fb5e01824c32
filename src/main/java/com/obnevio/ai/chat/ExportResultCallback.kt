/*
 * Takes the export result and posts an ExportResultRunnable through the tv_export view, so the
 * result is handled on that view's UI thread.
 */
package com.obnevio.ai.chat

import androidx.appcompat.widget.AppCompatTextView
import com.obnevio.R

/**
 * 保存结果回调
 */
internal class ExportResultCallback(private val activity: PdfAiChatActivity) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        activity.findViewById<AppCompatTextView>(R.id.tv_export).post(ExportResultRunnable(activity, success))
    }
}
