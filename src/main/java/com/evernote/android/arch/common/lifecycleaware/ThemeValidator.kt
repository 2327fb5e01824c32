/*
 * Watches an activity's lifecycle to notice a night-mode change made while the activity was not
 * visible. On stop it records whether night mode is on. On the next start it compares that record
 * with the current mode and recreates the activity if they differ. The activity is held weakly,
 * and both callbacks do nothing once it has been collected.
 */
package com.evernote.android.arch.common.lifecycleaware

import android.util.Log
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import java.lang.ref.WeakReference
import app.ext.isNightMode
import logging3.Timber

/**
 * It will check the state of theme and restart the activity in case the theme is different
 */
class ThemeValidator @VisibleForTesting constructor(activity: AppCompatActivity) : LifecycleObserver {

    companion object {
        @JvmStatic
        fun attach(activity: AppCompatActivity) {
            // The instance is not returned, because the constructor's init block registers it as
            // an observer on the activity's lifecycle, which is what connects the two.
            ThemeValidator(activity)
        }
    }

    // 1 = dark mode was enabled, 2 = dark mode was disabled, 3 = no state recorded yet
    private var lastState = 3

    init {
        activity.lifecycle.addObserver(this)
    }

    /**
     * A weak reference lets the activity be collected even though the lifecycle still holds this
     * observer.
     */
    private val activityRef = WeakReference<AppCompatActivity>(activity)

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    internal fun onStart() {
        if (Timber.isLoggable(Log.INFO, null)) {
            Timber.log(Log.INFO, null, null, "${activityRef.get()} :: on start is called")
        }
        activityRef.get()?.let { activity ->
            when (lastState) {
                // The first start after attach has nothing recorded yet, so no comparison is made.
                3 -> {
                    // do nothing
                }
                else ->
                    if (lastState != if (activity.isNightMode()) 1 else 2) {
                        if (Timber.isLoggable(Log.INFO, null)) {
                            Timber.log(Log.INFO, null, null, "state is different, recreating")
                        }
                        // Example: stopped while dark gives lastState 1. If the user switches to
                        // light meanwhile, the check computes 2, which differs, so the activity is
                        // rebuilt with the current theme.
                        activity.recreate()
                    }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    internal fun onStop() {
        // The mode is recorded at stop rather than start so that only changes made while hidden
        // trigger a recreate.
        activityRef.get()?.let { activity ->
            lastState = if (activity.isNightMode()) 1 else 2
        }
    }
}
