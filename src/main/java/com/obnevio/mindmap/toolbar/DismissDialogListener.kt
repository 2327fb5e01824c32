/*
 * Dialog button listener that just dismisses its dialog, whichever button.
 */
package com.obnevio.mindmap.toolbar

import android.content.DialogInterface

val DismissDialogListener = DialogInterface.OnClickListener { dialog, _ ->
    dialog.dismiss()
}
