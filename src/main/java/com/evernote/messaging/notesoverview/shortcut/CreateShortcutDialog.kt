/*
 * Shows a dialog with one text field for a shortcut title, whose hint comes from the fragment
 * arguments. The field, this fragment and the same arguments go to one ShortcutDialogListener,
 * which is registered for both buttons.
 */
package com.evernote.messaging.notesoverview.shortcut

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.EditText
import com.evernote.util.DialogFactory
import com.obnevio.R
import shortcut.ShortcutDialogListener
import shortcut.ShortcutHints

class CreateShortcutDialog : androidx.fragment.app.DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The fragment must be given an arguments bundle before it is shown, or this throws; the
        // same bundle feeds the hint and the listener.
        val args = arguments!!
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.add_to_homescreen_dialog, null)
        val title = view.findViewById<EditText>(R.id.shortcut_title)
        val hint = ShortcutHints.titleHint(args)

        title.hint = hint

        // One listener handles both the save and the cancel button
        val listener = ShortcutDialogListener(title, this, args)
        val dialog =
            DialogFactory.createPaddedEnAlertDialogBuilder(requireContext())
                .setView(view)
                .setTitle(R.string.shortcut_title)
                .setPositiveButton(R.string.save, listener)
                .setNegativeButton(R.string.cancel, listener)
                .create()

        return dialog
    }

    companion object {
        const val defaultCode = 0
    }
}
