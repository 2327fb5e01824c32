package tracking

import com.evernote.client.tracker.Tracker

/**
 * Tracks a step of an AI feature: the event goes under the caller's category with an empty
 * label, and the given pairs travel as its parameters.
 */
object AiTracker {

    @JvmStatic
    fun track(category: String, action: String, vararg params: Pair<String, String>) {
        Tracker.trackEvent(category, action, "", null, hashMapOf(*params))
    }
}
