package tracking

import com.evernote.client.tracker.Tracker

/**
 * Tracks a single named event of a confirmation (an action the user confirmed) with the app's tracker.
 */
object EventTracker {

    private const val CATEGORY = "confirmation"

    @JvmStatic
    fun track(action: String) {
        Tracker.trackEvent(CATEGORY, action, null)
    }
}
