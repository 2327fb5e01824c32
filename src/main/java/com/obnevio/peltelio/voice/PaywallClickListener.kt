/*
 * Handles a click on the paywall's action button. By paywall type, it starts an AI offer payment,
 * or opens the transcription purchase screen and logs and tracks the acceptance. It then dismisses
 * the paywall fragment.
 */
package com.obnevio.peltelio.voice

import android.view.View
import com.evernote.client.tracker.Tracker
import com.obnevio.paywall.dialog.AiPayWallHelper
import com.obnevio.wallet.TranscriptionsPaymentActivity
import app.lanlevel.MediaHelper

class PaywallClickListener(private val fragment: RecordingNotePaywallFragment, private val type: RecordingNotePaywallType,
                      private val uiModel: RecordingNotePaywallUiModel) : View.OnClickListener {

    override fun onClick(v: View?) {
        // MeetingRecordTime has no branch action, so for it the click only dismisses the paywall.
        when(type) {
            is RecordingNotePaywallType.AiTimes -> {
                AiPayWallHelper.startOfferPayment(fragment.activity, uiModel.offerCode)
            }
            is RecordingNotePaywallType.MeetingRecordTime -> {

            }
            is RecordingNotePaywallType.RecordingTranscriptionTime -> {
                // This is skipped when the fragment is detached and activity is null, but logging
                // and tracking still run.
                fragment.activity?.let { TranscriptionsPaymentActivity.startWithOfferCode(it, uiModel.offerCode) }
                MediaHelper.logInfo("category: ${uiModel.category} accepted buy hour offerCode: ${uiModel.offerCode}")
                Tracker.trackEvent(uiModel.category, "accepted_upsell_buyhours", uiModel.offerCode, null)
            }
        }
        // This runs for every type, after any payment screen has been started.
        fragment.dismissAllowingStateLoss()
    }
}
