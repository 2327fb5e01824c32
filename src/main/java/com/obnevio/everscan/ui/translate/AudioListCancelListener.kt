/*
 * Logs an analytics event recording that the user cancelled the audio list dialog; the click does
 * nothing else.
 */
package com.obnevio.everscan.ui.translate

import android.content.DialogInterface
import com.evernote.client.analytics.AnalyticsTracker

internal object AudioListCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        AnalyticsTracker.trackEvent(
                "EverSCAN",
                "audio_list_pro",
                "large",
                "cancel"
        )
    }
}
