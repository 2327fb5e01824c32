/*
 * Toggles the live transcription preference. enabled is the state captured when the listener was
 * built, so a click stores its opposite under calrazo_real_time_switcher, tracks a matching off or
 * on analytics event, and closes the detail menu.
 */
package com.obnevio.calrazo.ui

import android.view.View
import com.obnevio.utils.AccountPrefs as PreferenceUtils
import app.calrazo.store.DeviceStore
import com.evernote.Evernote
import com.evernote.client.analytics.AnalyticsTracker

internal class LiveTranscribeToggleListener(private val detailMenu: CalraZoDetailMenu, private val enabled: Boolean) : View.OnClickListener {
    override fun onClick(v: View) {
        // the store singleton is created on first access
        DeviceStore.instance!!
        PreferenceUtils.putBoolean(Evernote.getAppContext(), "calrazo_real_time_switcher", !enabled)
        if (enabled) {
            AnalyticsTracker.trackEvent("calrazo", "details_page", "live_transcribe_off", null)
        } else {
            AnalyticsTracker.trackEvent("calrazo", "details_page", "live_transcribe_on", null)
        }
        detailMenu.dismiss()
    }
}
