/*
 * Base for trackers that dispatch AnalyticsHit events through EventSender.
 */
package analytics

import app.event.EventSender
import com.evernote.android.arch.appstart.ProcessType as AppProcess

abstract class AnalyticsTracker(
        appStart: AppProcess
) : EventSender<AnalyticsTracker, AnalyticsHit>() {

    init {
        // Any other process type makes subclass construction throw IllegalArgumentException.
        require(appStart == AppProcess.MAIN) {
            "Tracking is only allowed in the main process"
        }
    }
}
