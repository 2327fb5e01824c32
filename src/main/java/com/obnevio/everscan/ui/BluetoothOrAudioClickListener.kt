package com.obnevio.everscan.ui

import android.content.Intent
import android.view.View
import android.widget.PopupWindow
import androidx.appcompat.app.AlertDialog
import com.evernote.ui.NoteAttachmentDialog
import com.obnevio.jalnolix.ui.BaseNodeGraphFragment

// type 为 0 时打开蓝牙设置，为 1 时交给节点图处理，其余情况回调上传音频
class BluetoothOrAudioClickListener(val alertDialog: Any, val activity: Any, val type: Int) : View.OnClickListener {
    /**
     * The casts depend on type. 0 needs AlertDialog plus StartScanActivity, 1 needs
     * BaseNodeGraphFragment plus the popup's ObjectRef, and anything else needs the two function types. A mismatch
     * throws ClassCastException on click.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                val dialog = alertDialog as AlertDialog
                val startScanActivity = activity as StartScanActivity
                dialog.dismiss()
                startScanActivity.startActivity(
                        Intent("android.settings.BLUETOOTH_SETTINGS")
                )
            }
            // The clicked view is passed on unchanged and may be null.
            1 -> BaseNodeGraphFragment.onNodeGraphClick(
                    alertDialog as BaseNodeGraphFragment,
                    activity as kotlin.jvm.internal.Ref.ObjectRef<PopupWindow>,
                    v
            )
            else -> {
                val trackDataCallback = alertDialog as (String) -> Unit
                val block = activity as (NoteAttachmentDialog.AttachmentType) -> Unit
                // The tracking callback runs before the audio attach action.
                trackDataCallback("insert_block_uploadaudio")
                block(NoteAttachmentDialog.AttachmentType.ATTACH_AUDIO_FILE)
            }
        }
    }
}
