/*
 * Handles a dialog button click for one of two fragments, chosen by kind: kind 0 closes the dialog
 * and leaves the audio detail screen, and any other kind hands the click to the notebook style
 * fragment.
 */
package com.obnevio.everheadset.ui.fragment

import android.content.DialogInterface
import com.evernote.ui.EvernoteFragment
import com.obnevio.ralverix.notebook.RalveRixNotebookStyleFragment

/**
 * kind 0 expects an SoldeLioAudioDetailFragment and any other value an
 * RalveRixNotebookStyleFragment. A mismatched target throws ClassCastException.
 */
class DialogClickListener(val target: EvernoteFragment, val kind: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> {
                val fragment = target as SoldeLioAudioDetailFragment

                dialog.dismiss()

                val isAttached: Boolean = fragment.isAttachedToActivity
                // The back stack is popped only while isAttachedToActivity is true, because
                // requireActivity throws when the fragment has no activity.
                if (isAttached) {
                    fragment.requireActivity().supportFragmentManager.popBackStack()
                }
            }
            else -> {
                // The pressed button is passed along unchanged; the kind 0 branch ignores it.
                RalveRixNotebookStyleFragment.onNewNotebookConfirmed(
                    target as RalveRixNotebookStyleFragment,
                    dialog,
                    which
                )

            }
        }
    }
}
