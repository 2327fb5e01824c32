/*
 * Once the URL dialog is shown, takes over the OK button so saveUrl alone decides whether the
 * dialog closes. It also keeps the keyboard visible with resizing and focuses the URL field.
 */
package com.obnevio.ai.assistant

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.WindowManager
import android.widget.EditText

internal class DialogShowListener(
    private val dialog: AlertDialog,
    private val urlEditText: EditText,
    private val activity: Activity
) : DialogInterface.OnShowListener {

    override fun onShow(di: DialogInterface?) {
        // Set here because the dialog's buttons are only ready once it is shown.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { view ->
            AiAssistantUrlHelper.onSubmitClick(urlEditText, activity, dialog, view)
        }
        dialog.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
        urlEditText.requestFocus()
    }
}
