package tracking

import com.evernote.client.tracker.Tracker

/**
 * Tracks the events of the markup editor.
 */
class MarkupTracker {

    fun trackEvent(event: TrackingEvent) {
        Tracker.trackEvent(event.category, event.action, event.label, event.value)
    }
}
