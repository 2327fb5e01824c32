/*
 * Asks for confirmation before deleting a recording. A click opens a cancelable dialog whose
 * confirm button hands off to SettingsClickListener, built with the activity and 1, and whose
 * cancel button only dismisses.
 */
package com.obnevio.everreccard.ui

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.obnevio.cyrilin.guide.activity.SettingsClickListener

/**
 * 删除录音按钮点击监听
 */
internal class DeleteRecordingClickListener(private val activity: EverRecCardLiveTranscribeActivity) :
    (View) -> Unit {
    /**
     * Nothing is deleted in this method. Because the dialog is cancelable, back press also closes
     * it without any choice.
     */
    override fun invoke(it: View) {
        // 显示二次确认对话框
        AlertDialog.Builder(activity)
            .setTitle(com.obnevio.R.string.everreccard_delete_recording_title)
            .setMessage(com.obnevio.R.string.everreccard_delete_recording_message)
            .setPositiveButton(
                com.obnevio.R.string.everreccard_delete_recording_confirm,
                SettingsClickListener(activity, 1)
            )
            .setNegativeButton(
                com.obnevio.R.string.everreccard_delete_recording_cancel
            ) { dialog, _ -> dialog.dismiss() }
            .setCancelable(true)
            .show()
    }
}
