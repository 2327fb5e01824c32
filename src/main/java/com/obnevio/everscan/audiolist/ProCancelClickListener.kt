/*
 * Dialog listener that only records the audio_list_pro "large" cancel event. It ignores the dialog
 * and the button index, and mirrors ConfirmSyncClickListener without fetching anything.
 */
package com.obnevio.everscan.audiolist

import android.content.DialogInterface
import com.evernote.client.analytics.AnalyticsTracker

internal object ProCancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        AnalyticsTracker.trackEvent("EverSCAN",
                "audio_list_pro",
                "large",
                "cancel")
    }
}
