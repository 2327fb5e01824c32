/*
 * Runs an action only once the app may schedule exact alarms. Below Android 12, or when the
 * permission is already held, it runs at once. Otherwise the user is sent to the system's
 * exact-alarm settings page and the action waits for the permission-state broadcast. The broadcast
 * receiver and the activity's lifecycle callback share the receiver's registered flag, so
 * whichever fires first unregisters the receiver and the other skips it.
 */
@file:JvmName("AlarmManagerUtils")

package com.obnevio.utils

import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import logging3.Timber as AppLogger

fun runWhenExactAlarmsAllowed(activity: Activity, runnable: Runnable) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
        runnable.run()
        return
    }
    val alarm = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    if (alarm.canScheduleExactAlarms()) {
        runnable.run()
        return
    }
    val intent = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)
    // Builds a package: URI naming this app, so the settings screen opens for this package.
    val uri = Uri.parse(buildString { append("package:"); append(activity.packageName) })
    intent.data = uri
    activity.startActivity(intent)

    // Runs the action once the user grants the exact alarm permission in the settings screen
    val receiver = object : BroadcastReceiver() {
        // Guards against unregistering twice, which would throw IllegalArgumentException.
        var registered = true
        override fun onReceive(context: Context, intent: Intent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val canScheduleExactAlarms = alarm.canScheduleExactAlarms()
                if (AppLogger.isLoggable(Log.INFO, null)) {
                    AppLogger.log(Log.INFO, null, null, "canScheduleExactAlarms: $canScheduleExactAlarms")
                }
                // The runnable runs at most once. The receiver unregisters itself after the first
                // broadcast even when the permission is still denied, and in that case the action
                // is dropped.
                if (canScheduleExactAlarms) runnable.run()
            }
            registered = false
            activity.unregisterReceiver(this)
        }
    }
    activity.registerReceiver(receiver, IntentFilter("android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED"))

    // Releases the receiver with the activity when no broadcast has arrived by then
    activity.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(a: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(a: Activity) {}
        override fun onActivityResumed(a: Activity) {}
        override fun onActivityPaused(a: Activity) {}
        override fun onActivityStopped(a: Activity) {}
        override fun onActivitySaveInstanceState(a: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(a: Activity) {
            if (receiver.registered) {
                receiver.registered = false
                activity.unregisterReceiver(receiver)
            }
        }
    })
}
