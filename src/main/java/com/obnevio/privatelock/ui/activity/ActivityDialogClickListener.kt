/*
 * Handles a dialog button press in one of two ways. It either dismisses the dialog and finishes
 * the add-lock activity, or it opens this app's details page in system settings and finishes the
 * recording activity.
 */
package com.obnevio.privatelock.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import com.obnevio.record.ui.RecordingActivity

// mode 0 closes the add-lock screen; any other mode opens the app's system settings page
class ActivityDialogClickListener(
        target: AppCompatActivity,
        val mode: Int
) : DialogInterface.OnClickListener {
    /**
     * Kept as Any, and each branch casts it. The activity passed in must match the mode, or the
     * cast throws ClassCastException.
     */
    val target: Any = target

    override fun onClick(dialogInterface: DialogInterface,
                         i: Int) {
        when (mode) {
            0 -> {
                target as AddNoteBookLockActivity
                dialogInterface.dismiss()
                target.finish()
            }
            else -> {
                target as RecordingActivity
                val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                // The package URI makes settings open on this app's own page.
                intent.data = Uri.fromParts("package", target.packageName, null)
                target.startActivity(intent)
                target.finish()
            }
        }
    }

}
