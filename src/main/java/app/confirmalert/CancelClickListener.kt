/*
 * Reports CANCELLED with the request's correlationId to the dialog's parent fragment when that
 * parent implements ConfirmAlertListener; otherwise the click is dropped and the button index is
 * never read.
 */
package app.confirmalert

import android.content.DialogInterface
import com.evernote.android.ce.binding.ConfirmAlertResult
import com.evernote.android.ce.confirmalert.ConfirmAlertDialogFragment
import com.evernote.android.ce.event.ConfirmAlertRequest

internal class CancelClickListener(private val dialog: ConfirmAlertDialogFragment,
    private val request: ConfirmAlertRequest) : DialogInterface.OnClickListener {

  override fun onClick(dialogInterface: DialogInterface?, which :Int) {
    (dialog.parentFragment as? ConfirmAlertListener)?.onConfirmAlertResult(request.correlationId,
        ConfirmAlertResult.CANCELLED)
  }
}
