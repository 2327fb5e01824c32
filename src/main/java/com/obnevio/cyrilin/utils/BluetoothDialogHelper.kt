/*
 * Builds, without showing, an alert dialog that asks the user to open Bluetooth settings. Its
 * settings button runs onBeforeOpen, dismisses the dialog and opens the system Bluetooth settings,
 * and an optional cancel button gets onCancel.
 */
package com.obnevio.cyrilin.utils

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.widget.TextView
import com.evernote.Evernote
import com.evernote.android.font.EvernoteFont
import com.evernote.ui.ClickHandler
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.R
import kotlin.jvm.internal.Ref

object BluetoothDialogHelper {
    fun createBluetoothDialog(
        activity: Activity,
        cancelable: Boolean = true,
        onBeforeOpen: (() -> Unit)?,
        onCancel: (() -> Unit)? = null
    ): Dialog {
        // The listeners are built before the dialog exists, so they share this holder, which is
        // filled in only after create().
        val dialogRef = Ref.ObjectRef<Dialog?>()
        val dialogContentView = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_open_bluetooth, null)
        val tvContent = dialogContentView.findViewById<TextView>(R.id.tv_content)
        tvContent.typeface = EvernoteFont.ROBOTO_REGULAR.getTypeface(Evernote.getAppContext())
        val tvSetting = dialogContentView.findViewById<TextView>(R.id.tv_setting)
        tvSetting.setOnClickListener(
            BluetoothSettingsClickListener(
                onBeforeOpen,
                dialogRef,
                activity
            )
        )
        // The cancel view may be absent from the layout; in that case no cancel listener is set.
        dialogContentView.findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener(
            ClickHandler(onCancel, dialogRef, 1)
        )
        val dialog = ENAlertDialogBuilder(activity)
            .setView(dialogContentView)
            .setCancelable(cancelable)
            .create()
        dialogRef.element = dialog
        return dialog
    }
}
