/*
 * Turns the dismissal of whatever dialog it is attached to into the share dialog's
 * onProgressDismissed call.
 */
package share.dialog

import android.content.DialogInterface
import com.obnevio.share.dialog.ShareBaseDialog

class ShareDialogDismissListener(
    private val dialog: ShareBaseDialog
) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        dialog.onProgressDismissed()
    }

}
