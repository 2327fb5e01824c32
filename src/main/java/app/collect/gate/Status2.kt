package app.collect.gate

import android.app.Activity

/**
 * Which activity of the app is on screen, and whether any is started (the app is in the
 * foreground).
 */
interface Status2 {
    /** The last resumed activity, or null between a pause and the next resume. */
    fun getCurrentActivity(): Activity?

    fun hasStartedActivities(): Boolean
}
