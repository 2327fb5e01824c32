package com.evernote.util

import io.reactivex.schedulers.Schedulers

/**
 * Runs work later on the main thread, or now on a background thread.
 */
object ThreadUtil {

    /**
     * Runs [runnable] on the main thread after [delayMillis].
     */
    @JvmStatic
    fun runDelayed(delayMillis: Long, runnable: Runnable) {
        HandlerUtil.postDelayed(delayMillis, true, runnable)
    }

    /**
     * Runs [runnable] on an I/O thread; the task may block (it gets its own thread when all are
     * busy), so it never waits behind other work.
     */
    @JvmStatic
    fun runInBackground(runnable: Runnable) {
        Schedulers.io().scheduleDirect(runnable)
    }
}
