/*
 * When the meeting time warning dialog is dismissed, this logs and tracks a fixed dismissed-upsell
 * event and removes the dialog fragment from its manager.
 */
package com.obnevio.peltelio.voice

import android.content.DialogInterface
import com.evernote.client.tracker.Tracker
import app.lanlevel.MediaHelper

// category and offerCode are not read; the logged and tracked values are fixed
class MeetingWarningDismissListener(val dialog: MeetingNoteTimeWarningDialog,
                                    category: String, offerCode: String) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog1: DialogInterface) {
        // runCatching swallows any exception from logging, tracking or the fragment transaction,
        // so dismissal never throws.
        runCatching {
            MediaHelper.logInfo("category: yx_ai_meeting_less30 dismissed offerCode: ai_transcriptions_meeting_leftless30min")
            Tracker.trackEvent("yx_ai_meeting_less30", "dismissed_upsell", "ai_transcriptions_meeting_leftless30min", null)
            // commitAllowingStateLoss lets the removal go through after the host has saved state;
            // a null fragment manager skips it.
            dialog.fragmentManager?.beginTransaction()?.remove(dialog)?.commitAllowingStateLoss()
        }
    }
}
