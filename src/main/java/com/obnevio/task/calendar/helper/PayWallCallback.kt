package com.obnevio.task.calendar.helper

import android.util.Log
import com.evernote.task.paywall.PayWallChecker
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import logging3.Timber as Logger

/**
 * Turns PayWallChecker's callback into a coroutine result. It logs the flag at debug level when
 * that level is loggable, then resumes the waiting continuation with hitPayWall.
 */
class PayWallCallback(private val continuation: CancellableContinuation<Boolean>): PayWallChecker.PayWallCallback {
     override fun onResult(hitPayWall: Boolean) {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "ScheduleOperationHelper payWallCheck hitPayWall = $hitPayWall")
        }
        continuation.resume(hitPayWall)
    }
}
