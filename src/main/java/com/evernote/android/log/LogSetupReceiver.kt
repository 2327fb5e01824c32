/*
 * Starts logging when a process starts, by looking up the log manager and running its setup. A
 * second call does nothing but log a warning.
 */
package com.evernote.android.log

import android.content.Context
import com.evernote.android.arch.appstart.ProcessType as AppProcess
import com.evernote.android.arch.appstart.ProcessStartedReceiver
import app.component.ComponentResolver

class LogSetupReceiver : ProcessStartedReceiver() {

    override fun onProcessStarted(context: Context, process: AppProcess) {
        ComponentResolver
            .resolve<LogComponent>(context, LogComponent::class.java)
            .getLogManager()
            .setup()
    }
}
