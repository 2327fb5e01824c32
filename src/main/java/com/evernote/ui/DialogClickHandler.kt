/*
 * Handles a dialog button press by type. Type 0 hands the dialog and the pressed button index to
 * the notebook picker, and type 1 removes a swipe placeholder and then dismisses. Every other type
 * dismisses and then opens the system app-details settings page for the target activity's own
 * package.
 */
package com.evernote.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.obnevio.discoveryinxiang.ui.SwipeView

class DialogClickHandler(
    val target: Any,
    val type: Int
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, which: Int) = when (type) {
        0 -> NotebookPickerFragment.restoreAdapterSelection(
            target as NotebookPickerFragment, di, which
        )
        1 -> {
            (target as SwipeView).removePlaceHolder()
            di!!.dismiss()
        }

        else -> {
            val ref = target as Activity
            di!!.dismiss()
            val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
            intent.data = Uri.fromParts("package", ref.packageName, null)
            ref.startActivity(intent)
        }
    }
}
