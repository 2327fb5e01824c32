/*
 * Handles a tap on the buy-hours offer by opening the transcription payment screen with the offer
 * code. It then logs and tracks an accepted_upsell_buyhours event under the given category. The
 * tapped view is not used.
 */
package com.obnevio.record.ui

import android.view.View
import app.lanlevel.MediaHelper
import com.evernote.client.tracker.Tracker
import com.obnevio.wallet.TranscriptionsPaymentActivity

/**
 * 购买时长点击事件
 */
class BuyHoursClickListener(
    private val activity: RecordingActivity,
    private val category: String,
    private val offerCode: String
) : View.OnClickListener {
    override fun onClick(v: View?) {
        TranscriptionsPaymentActivity.startWithOfferCode(activity, offerCode)
        MediaHelper.logInfo("category: $category accepted buy hour offerCode: $offerCode")
        Tracker.trackEvent(
            category,
            "accepted_upsell_buyhours",
            offerCode,
            null
        )
    }
}
