/*
 * Turns activity lifecycle events into an ActivityKind mode that is pushed to the status poller. A
 * resumed activity becomes the current one and sets AI_ASSISTANT or OTHER. Pausing the current
 * activity sets NONE. Status keys are passed straight through to the poller.
 */
package com.obnevio.ai.assistant

import android.app.Activity
import android.app.Application
import android.os.Bundle

internal class ActivityTracker(
    application: Application,
    private val controller: AiAssistantStatusPoller
) : Application.ActivityLifecycleCallbacks {
    /**
     * The last resumed or explicitly set activity, which onActivityPaused compares against by
     * reference.
     */
    private var currentActivity: Activity? = null

    fun reportStatusKeys(items: Collection<AiAssistantStatusKey>) {
        controller.updateKeys(items)
    }

    fun setCurrentActivity(activity: Activity?) {
        currentActivity = activity
        // This uses the same mapping as onActivityResumed, and null maps to NONE, so callers can
        // force the mode outside the lifecycle callbacks.
        controller.setMode(
            when (activity) {
                null -> ActivityKind.NONE
                is AiAssistantWebActivity -> ActivityKind.AI_ASSISTANT
                else -> ActivityKind.OTHER
            }
        )
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
        controller.setMode(
            if (activity is AiAssistantWebActivity) {
                ActivityKind.AI_ASSISTANT
            } else {
                ActivityKind.OTHER
            }
        )
    }

    override fun onActivityPaused(activity: Activity) {
        // The reference check means a pause from an activity that is no longer current leaves the
        // mode set by the newer activity untouched.
        if (currentActivity === activity) {
            currentActivity = null
            controller.setMode(ActivityKind.NONE)
        }
    }

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit
}
