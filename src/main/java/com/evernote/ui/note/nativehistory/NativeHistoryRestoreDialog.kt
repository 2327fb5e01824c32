/*
 * Shows a small choice dialog with save-new, replace and cancel controls. Each choice closes the
 * dialog first and then runs the callback given at construction; cancel only closes it.
 */
package com.evernote.ui.note.nativehistory

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.obnevio.R

class NativeHistoryRestoreDialog(
    context: Context,
    private val onSaveNew: () -> Unit,
    private val onReplace: () -> Unit
) : Dialog(context, R.style.Theme_Evernote_DayNight_Dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_native_history_restore)
        // A transparent window background and wrap-content size leave shape and width to the
        // layout.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setLayout(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        findViewById<View>(R.id.native_history_restore_save_new)
            .setOnClickListener { v: View -> onSaveNewClicked(v) }
        findViewById<View>(R.id.native_history_restore_replace)
            .setOnClickListener { v: View -> onReplaceClicked(v) }
        findViewById<View>(R.id.native_history_restore_cancel)
            .setOnClickListener(DismissClickListener(this))
    }

    private fun onReplaceClicked(v: View) {
        // Dismissing before the callback means a callback that opens another dialog does so with
        // this one already closed.
        dismiss()
        onReplace.invoke()
    }

    private fun onSaveNewClicked(v: View) {
        dismiss()
        onSaveNew.invoke()
    }
}
