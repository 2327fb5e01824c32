/*
 * Cancel button of the move-notes warning dialog: it only ends multi-select, so no notes are
 * moved.
 */
package com.evernote.ui

import android.content.DialogInterface

internal class MoveNotesCancelListener(private val callback: MoveNotesCallback) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        callback.fragment.endMultiSelect(true)
    }
}
