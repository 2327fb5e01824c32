/*
 * Routes a click using two stored objects, a target and an extra, whose expected types both depend
 * on the action index. Each branch casts the two objects and either delegates to a helper or does
 * the work directly.
 */
package com.evernote.ui

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.obnevio.everheadset.ui.BluetoothPermissionBaseActivity
import com.obnevio.everreccard.helper.EverRecCardHomeCardHelper

/**
 * For index 0 the extra must be a View.OnClickListener, for 1 a BluetoothPermissionBaseActivity
 * and for 2 a Function0. Every other index expects two Function1 values.
 */
class ComboClickListener(targetInput: Any, extraInput: Any, actionInput: Int) : View.OnClickListener {
    val target = targetInput
    val extra = extraInput
    val action = actionInput

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                TagEditDialogFragment.onTagClick(target as TagEditDialogFragment, extra as View.OnClickListener, view)
            }
            1 -> {
                val dialog = target as AlertDialog
                val activity = extra as BluetoothPermissionBaseActivity
                // Dismissing first means the dialog is already gone when the system Bluetooth
                // settings screen opens from the activity.
                dialog.dismiss()
                activity.startActivity(Intent("android.settings.BLUETOOTH_SETTINGS"))
            }
            2 -> {
                EverRecCardHomeCardHelper.showCancelTransferDialog(
                    target as EverRecCardHomeCardHelper,
                    extra as Function0<Unit>
                )
            }
            else -> {
                // Function types are erased at run time, so these casts only check for Function1.
                // The tracking callback receives "insert_block_recording" before the block
                // callback starts the audio-recording attachment.
                val trackDataCallback = target as Function1<String, *>
                val block = extra as Function1<NoteAttachmentDialog.AttachmentType, *>
                trackDataCallback.invoke("insert_block_recording")
                block.invoke(NoteAttachmentDialog.AttachmentType.RECORD_AUDIO)
            }
        }
    }
}
