/*
 * Confirm button of the move-notes warning dialog. It runs the move with the accounts, note map
 * and options stored on the callback.
 */
package com.evernote.ui

import android.content.DialogInterface

internal class MoveNotesConfirmListener(private val callback: MoveNotesCallback) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        callback.fragment.moveNotesToAccount(callback.source, callback.target, callback.map, callback.copy, callback.key, callback.value, callback.flag, callback.extra)
    }
}
