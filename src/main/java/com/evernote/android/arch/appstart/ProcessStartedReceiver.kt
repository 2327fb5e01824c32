package com.evernote.android.arch.appstart

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

/**
 * Told when the app has started: the application sends com.obnevio.action.APP_STARTED once its start
 * work is done, and each subclass is declared in the manifest for that action. A subclass overrides
 * the form of onProcessStarted it needs; the one with the version info hands on to the short one.
 */
abstract class ProcessStartedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        onProcessStarted(context, ProcessType.of(context), AppVersionInfo.read(context))
    }

    open fun onProcessStarted(context: Context, processType: ProcessType, versionInfo: AppVersionInfo) {
        onProcessStarted(context, processType)
    }

    /** For subclasses that need only the process; those that override the long form skip it. */
    open fun onProcessStarted(context: Context, processType: ProcessType) {
    }

    /** Runs the work on the main thread after this broadcast has been handled. */
    protected fun postShowTime(work: () -> Unit) {
        Handler(Looper.getMainLooper()).post(work)
    }
}
