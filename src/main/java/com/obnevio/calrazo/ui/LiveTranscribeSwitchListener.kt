/*
 * Toggles the live transcription setting. It ensures the shared CalraZoDeviceInfo exists, stores
 * the inverse of liveEnabled under calrazo_real_time_switcher, records an on or off tracking
 * event, and closes the detail menu.
 */
package com.obnevio.calrazo.ui

import android.view.View
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.obnevio.calrazo.CalraZoDeviceInfo
import com.obnevio.utils.AccountPrefs

class LiveTranscribeSwitchListener(
    private val liveEnabled: Boolean,
    private val detailMenu: CalraZoDetailMenu
): View.OnClickListener {
    override fun onClick(view: View?) {
        // create the shared device info on first use
        if (CalraZoDeviceInfo.instance == null) {
            // The second null check inside the class lock stops two threads that both passed the
            // first check from each creating an instance.
            synchronized(CalraZoDeviceInfo::class.java) {
                if (CalraZoDeviceInfo.instance == null) {
                    CalraZoDeviceInfo.instance = CalraZoDeviceInfo()
                }
            }
        }
        CalraZoDeviceInfo.instance!!
       AccountPrefs.putBoolean(
            Evernote.getAppContext(),
            "calrazo_real_time_switcher",
            !liveEnabled
        )
        // The event names the new state, so liveEnabled true logs live_transcribe_off.
        if (liveEnabled) {
            Tracker.trackEvent("calrazo", "details_page", "live_transcribe_off", null)
        } else {
            Tracker.trackEvent("calrazo", "details_page", "live_transcribe_on", null)
        }
        detailMenu.dismiss()
    }
}
