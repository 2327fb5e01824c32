/*
 * Dispatches a dialog button click by kind. Kind 0 finishes target as a RecordingActivity; any
 * other value unpublishes through ShareNoteDialog with target cast to that type.
 */
package com.obnevio.record.ui

import android.content.DialogInterface
import com.obnevio.share.dialog.ShareNoteDialog

class DialogClickListener(
    private val target: Any,
    private val kind: Int
) : DialogInterface.OnClickListener {
    override fun onClick(p0: DialogInterface?, p1: Int) {
        when (kind) {
            // The other branch requires a non-null dialog, since p0!! throws on null.
            0 -> (target as RecordingActivity).finish()
            else -> ShareNoteDialog.unpublishNote(target as ShareNoteDialog, p0!!, p1)
        }
    }
}
