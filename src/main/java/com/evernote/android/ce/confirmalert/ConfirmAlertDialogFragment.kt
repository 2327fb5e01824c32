/*
 * Shows a cancelable alert dialog whose title, message and button labels come from a
 * ConfirmAlertRequest in the fragment arguments, and passes the fragment and the request to the
 * confirm and cancel listeners.
 */
package com.evernote.android.ce.confirmalert

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AppCompatDialogFragment
import app.confirmalert.CancelClickListener
import app.confirmalert.ConfirmClickListener
import com.evernote.android.ce.event.ConfirmAlertRequest

class ConfirmAlertDialogFragment : AppCompatDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws if no arguments bundle was set or if the bundle lacks the request under
        // SI_REQUEST_KEY.
        val alertRequest = arguments!!.getParcelable<ConfirmAlertRequest>("SI_REQUEST_KEY")
            ?: throw IllegalArgumentException("Missing alert request")

        return AlertDialog.Builder(context)
            .setTitle(alertRequest.titleText)
            .setMessage(alertRequest.bodyText)
            .setPositiveButton(alertRequest.confirmText, ConfirmClickListener(this, alertRequest))
            .setNegativeButton(alertRequest.cancelText, CancelClickListener(this, alertRequest))
            .setCancelable(true)
            .create()
    }
}
