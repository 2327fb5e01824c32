/*
 * Runs one of three deferred UI actions chosen by an integer type code, and casts target to the
 * class that action needs. The actions are: open the payment screen, refresh a note's graph
 * relation, or show a LaTeX text input.
 */
package com.obnevio.everscan.ui.transcription.base

import com.obnevio.jalnolix.ui.AiRecommendNoteFragment
import com.obnevio.peltelio.views.InsertLatexDialog
import com.obnevio.wallet.TranscriptionsPaymentActivity

class DispatchRunnable(
    @JvmField val target: Any,
    @JvmField val type: Int
) : Runnable {
    override fun run() {
        // The caller must pair type and target. A mismatched target throws ClassCastException, and
        // any type other than 0 or 1 takes the dialog branch.
        when (type) {
            0 -> {
                target as BaseRealTimeFragment
                TranscriptionsPaymentActivity.start(target.mActivity)
            }
            1 -> {
                target as AiRecommendNoteFragment
                target.viewModel.updateGraphRelation(target.noteGuid, target.selectedNodeGuid)
            }
            else -> {
                target as InsertLatexDialog
                InsertLatexDialog.showTextInput(target)
            }
        }
    }
}
