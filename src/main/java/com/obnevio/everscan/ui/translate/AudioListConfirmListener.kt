/*
 * Handles the confirm button of the audio list dialog. It opens the audio list screen with the
 * fragment's current material as the KEY_DATA extra, records a confirm analytics event, and then
 * finishes the fragment's activity.
 */
package com.obnevio.everscan.ui.translate

import android.content.DialogInterface
import android.content.Intent
import com.evernote.client.analytics.AnalyticsTracker
import com.obnevio.everscan.audiolist.AudioListActivity

internal class AudioListConfirmListener(private val fragment: TranslateFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val context = fragment.requireContext()
        val material = fragment.material
        val intent: Intent = Intent(context, AudioListActivity::class.java)
        intent.putExtra("KEY_DATA", material)
        context.startActivity(intent)
        AnalyticsTracker.trackEvent(
                "EverSCAN",
                "audio_list_pro",
                "large",
                "confirm"
        )
        // This runs after startActivity, so the new screen has already been requested when this
        // one closes.
        fragment.finishActivity()
    }

}
