/*
 * Runnable that runs a deferred UI step chosen by kind: 0 hands a Pair payload to
 * RalveRixNotebookSelectorFragment.updateFavorites, and any other kind sizes a
 * MeetingNoteTimeWarningDialog's bottom sheet to the payload view. Owner and payload must match
 * the kind, or the casts throw.
 */
package com.obnevio.ralverix.notebook

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.obnevio.R
import com.obnevio.peltelio.voice.MeetingNoteTimeWarningDialog

class BottomSheetTask(
    private val owner: Fragment,
    private val payload: Any?,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> RalveRixNotebookSelectorFragment.updateFavorites(
                owner as RalveRixNotebookSelectorFragment,
                payload as Pair<*, *>
            )
            else -> {
                val dialog: DialogFragment = owner as MeetingNoteTimeWarningDialog
                // contentView.height stays zero until the view is laid out, so this branch needs
                // to run after layout.
                val contentView =
                    payload as ViewGroup
                val bottomSheet =
                    dialog.dialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet)
                bottomSheet?.let {
                    bottomSheet.layoutParams.height = contentView.height
                    val behavior = BottomSheetBehavior.from(bottomSheet)
                    // Because the peek height equals the content height, the collapsed state shows
                    // the whole content.
                    behavior.peekHeight = contentView.height
                    behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            }
        }
    }
}
