/*
 * Handles theme-change broadcasts. When an intent carrying the dark-theme extra arrives, it logs
 * at INFO level the process this receiver was created for. Null intents and intents without that
 * extra are ignored.
 */
package com.evernote.android.arch.appstart.theming

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.evernote.android.arch.appstart.ProcessType as PostRunnable
import app.collect.gate.Status2
import logging3.Timber

internal class ThemeChangeBroadcastReceiver(private val process: PostRunnable?, private val visibilityTracker: Status2) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        intent?.let {
            if (it.hasExtra("ThemeChangeBroadcastReceiver.DARK_THEME")) {
                it.getBooleanExtra("ThemeChangeBroadcastReceiver.DARK_THEME", false)

                // Checking isLoggable first means the message string is only built when INFO
                // logging is enabled.
                if (Timber.isLoggable(Log.INFO, null)) {
                    Timber.log(Log.INFO, null, null, "Current process $process")
                }
            }
        }

    }
}
