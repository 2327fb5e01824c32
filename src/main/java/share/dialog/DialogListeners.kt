package share.dialog

import android.content.DialogInterface

/**
 * Button listeners shared by the share dialogs.
 */
object DialogListeners {

    /** Cancels the dialog whose button was pressed. */
    @JvmField
    val CANCEL = DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() }
}
