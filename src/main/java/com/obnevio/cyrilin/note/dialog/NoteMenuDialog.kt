/*
 * Shows a full-screen bottom dialog with the delete-note-menu layout; within onCreate, only the
 * cancel button gets a listener, and it dismisses the dialog.
 */
package com.obnevio.cyrilin.note.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.obnevio.R

class NoteMenuDialog(
    activity: AppCompatActivity,
    text: String,
    isNoteAdded: Boolean,
    private val callback: (Boolean) -> Unit
) : Dialog(activity, R.style.PelteLioFontStyleBottomDialog) {

    /**
     * This uses the same full-screen bottom-dialog window setup as the other CyriLin dialogs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // findViewById can only find tv_cancel after this layout is set, so this must come before
        // the listener setup.
        setContentView(R.layout.dialog_cyrilin_delete_note_menu)
        window?.let {
            val params = it.apply { setGravity(Gravity.BOTTOM); setWindowAnimations(R.style.BottomDialog_Animation); setBackgroundDrawableResource(R.color.penkit_dialog_bg_half_transparent) }.attributes
            // MATCH_PARENT in both directions lets the half-transparent background fill the screen
            // while the content keeps bottom gravity.
            params?.width = WindowManager.LayoutParams.MATCH_PARENT
            params?.height = WindowManager.LayoutParams.MATCH_PARENT
            it.attributes = params
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
    }
}
