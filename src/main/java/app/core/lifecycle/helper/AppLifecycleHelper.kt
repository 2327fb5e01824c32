package app.core.lifecycle.helper

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.obnevio.utils.CurrentActivityHolder

/**
 * Keeps [CurrentActivityHolder] on the activity in front: the registering activity is current at
 * once, and from then on each activity that resumes takes its place. Registering again (a new main
 * screen) adds no second set of callbacks.
 */
object AppLifecycleHelper {

    private var callbacks: Application.ActivityLifecycleCallbacks? = null

    @JvmStatic
    fun register(activity: Activity) {
        CurrentActivityHolder.getInstance().setActivity(activity)
        if (callbacks != null) {
            return
        }
        val tracker = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                CurrentActivityHolder.getInstance().setActivity(activity)
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        }
        callbacks = tracker
        activity.application.registerActivityLifecycleCallbacks(tracker)
    }
}
