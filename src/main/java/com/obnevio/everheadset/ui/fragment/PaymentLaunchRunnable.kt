/*
 * Each run starts the transcription payment activity from the detail fragment's mActivity.
 */
package com.obnevio.everheadset.ui.fragment

import com.obnevio.wallet.TranscriptionsPaymentActivity

class PaymentLaunchRunnable(val fragment: SoldeLioAudioDetailFragment) : Runnable {
    override fun run() {
        TranscriptionsPaymentActivity.start(fragment.mActivity)
    }
}
