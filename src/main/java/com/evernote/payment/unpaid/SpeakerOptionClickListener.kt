/*
 * Handles either an upsell card's accept click or the speaker-count picker of a
 * DistinguishSpeakerDialog, chosen by kind. Payload is read only by the picker branch, where it
 * must be the TextView showing the current count.
 */
package com.evernote.payment.unpaid

import android.view.View
import android.widget.TextView
import com.evernote.util.DialogFactory
import com.obnevio.everheadset.ui.dialog.DistinguishSpeakerDialog
import app.ui.listener.SpeakerCountHolder

class SpeakerOptionClickListener(
    private val target: Any,
    private val payload: Any,
    private val kind: Int
) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            // The card pays the order stored last, which is the one shown (payload).
            0 -> (target as RemindUnpaidCardHelper.UpsellCard).onAcceptClicked(v)
            else -> {
                val dialog = target as DistinguishSpeakerDialog
                val countView = payload as TextView
                val counts = listOf("2", "3", "4", "5", "6")
                // The preselected index is the position of the shown text in "2" to "6", so "4"
                // gives 2 and text outside the list gives -1. SpeakerCountHolder is built from the
                // dialog and the count view.
                DialogFactory.createSpeakerCountDialog(
                    dialog.requireContext(),
                    counts,
                    counts.indexOf(countView.text.toString()),
                    SpeakerCountHolder(dialog, countView)
                ).show()
            }
        }
    }
}
