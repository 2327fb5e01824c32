package com.evernote.ui.phone

import android.app.Activity
import com.evernote.client.tracker.Tracker

/**
 * Tracks where the user shared a note from: the share event carries the entry point (label, such as the action
 * bar or the overflow menu) and the share action, with the screen it was taken on.
 */
object ShareTracker {

    @JvmStatic
    fun trackShare(activity: Activity?, label: String, action: String) {
        val screen = activity?.javaClass?.simpleName
        Tracker.trackEvent("sharing", action, label, 0L, if (screen != null) mapOf("screen" to screen) else null)
    }
}
