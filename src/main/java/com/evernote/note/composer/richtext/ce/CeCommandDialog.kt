package com.evernote.note.composer.richtext.ce

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * The "CE command" menu item (shown when the CE command feature is on): lists the editor's
 * commands and runs the one picked in the note's editor.
 */
class CeCommandDialog : DialogFragment() {

    /** The editor that runs the picked command. */
    interface CeCommandCallback {
        fun runCommand(command: CeJavascriptCommand.CommandBuilder)
    }

    internal var composer: CeCommandCallback? = null

    fun setComposer(composer: CeCommandCallback?) {
        this.composer = composer
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val commands = CeJavascriptCommand.CeCommand.values()
        val names = commands.map { it.name }.toTypedArray()
        return AlertDialog.Builder(requireContext())
            .setItems(names) { _, which ->
                composer?.runCommand(CeJavascriptCommand.CommandBuilder(commands[which]))
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }
}
