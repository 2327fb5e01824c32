package analytics

import com.evernote.client.tracker.Tracker

/**
 * A tracked user action of a screen: [send] reports [action] under the screen's source
 * ([category], such as the device a recording came from), without a label.
 */
object TrackEvent {

    @JvmStatic
    fun send(category: String, action: String) {
        Tracker.trackEvent(category, action, null)
    }
}
