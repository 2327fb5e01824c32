/*
 * On each process start, registers a new ThemeChangeBroadcastReceiver on the given context for the
 * theme action broadcast. The receiver gets the started process and the status taken from the
 * resolved StatusSource component.
 */
package com.evernote.android.arch.appstart.theming

import android.content.Context
import android.content.IntentFilter
import com.evernote.android.arch.appstart.ProcessType as PostRunnable
import com.evernote.android.arch.appstart.ProcessStartedReceiver
import app.component.ComponentResolver
import app.collect.gate.StatusSource

class ThemeProcessStartListener : ProcessStartedReceiver() {
    override fun onProcessStarted(context: Context, process: PostRunnable) {
        context.registerReceiver(ThemeChangeBroadcastReceiver(process,
                ComponentResolver.resolve(context, StatusSource::class.java).status),
                IntentFilter("com.evernote.util.darktheme.THEME_ACTION"))
    }
}
