package com.evernote

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Tells its listener when the app comes to the foreground (the first activity starts) and when it
 * goes to the background (the last started activity stops).
 */
class AppLifecycleCallbacks(private val listener: Listener) : Application.ActivityLifecycleCallbacks {

    interface Listener {
        fun onAppForeground()
        fun onAppBackground()
    }

    // activities started and not yet stopped
    private var startedCount = 0

    override fun onActivityStarted(activity: Activity) {
        if (++startedCount == 1) {
            listener.onAppForeground()
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // a stop without a matching start is ignored, so the count never goes negative
        if (startedCount > 0 && --startedCount == 0) {
            listener.onAppBackground()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
