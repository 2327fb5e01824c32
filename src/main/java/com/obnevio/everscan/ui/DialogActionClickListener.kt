/*
 * Click handler whose behaviour depends on type. Type 0 dismisses an AlertDialog and opens the
 * system Wi-Fi settings from StartScanActivity. Any other type reports a tracking key and then
 * requests a handwriting attachment through two function callbacks.
 */
package com.obnevio.everscan.ui

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.evernote.ui.NoteAttachmentDialog

// type 为 0 时打开 Wi-Fi 设置，其余情况回调附件操作
class DialogActionClickListener(val alertDialog: Any, val activity: Any, val type: Int) : View.OnClickListener {
    @Suppress("UNCHECKED_CAST")
    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                // The casts follow type, so passing the wrong pair of objects throws
                // ClassCastException only when the view is clicked.
                val dialog = alertDialog as AlertDialog
                val startScanActivity = activity as StartScanActivity
                dialog.dismiss()
                startScanActivity.startActivity(
                        Intent("android.settings.WIFI_SETTINGS")
                )
            }
            else -> {
                val trackDataCallback = alertDialog as (String) -> Unit
                val block = activity as (NoteAttachmentDialog.AttachmentType) -> Unit
                trackDataCallback("add_sketch")
                block(NoteAttachmentDialog.AttachmentType.CREATE_HANDWRITING)
            }
        }
    }
}
