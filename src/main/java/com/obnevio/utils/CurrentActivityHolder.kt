/*
 * Process-wide singleton that keeps the latest activity behind a weak reference, guarded by a lock
 * for access from any thread.
 */
package com.obnevio.utils

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * 当前Activity持有
 */
class CurrentActivityHolder private constructor() {

    private var activityRef: WeakReference<Activity>? = null

    private val lock = Any()

    fun getActivity(): Activity? {
        synchronized(lock) {
            // Null when no activity was set or the last one was garbage collected.
            return activityRef?.get()
        }
    }

    fun setActivity(activity: Activity) {
        synchronized(lock) { activityRef = WeakReference(activity) }
    }

    companion object {
        private val instance = CurrentActivityHolder()

        @JvmStatic
        fun getInstance(): CurrentActivityHolder = instance
    }

}
