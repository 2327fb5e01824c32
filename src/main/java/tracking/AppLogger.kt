package tracking

import com.evernote.client.tracker.Tracker

/**
 * The task screens' tracker: every event goes under the "task" category. An action is sent once
 * until clear(), so repeated taps on the same item (e.g. the state button of one task) count once.
 */
class AppLogger {
    private val sentActions = HashSet<String>()

    /** The state (complete) click on the task detail page. */
    fun trackStateClick() = trackOnce("task_detail", "task_completes")

    /** The finish toggle of a task on the task list page (outside the priority quadrants). */
    fun onTaskToggled() = trackOnce("task_list", "task_completes")

    /** Forgets the actions sent so far, so the next item's actions are sent again. */
    fun clear() = sentActions.clear()

    private fun trackOnce(page: String, action: String) {
        if (sentActions.add("$page/$action")) {
            Tracker.trackEvent("task", page, action, null)
        }
    }
}
