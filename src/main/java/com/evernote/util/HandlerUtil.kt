package com.evernote.util

import android.os.Handler
import android.os.Looper
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Runs work on the main (UI) thread through one shared main-looper Handler.
 */
object HandlerUtil {

    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun getMainHandler(): Handler = mainHandler

    /**
     * Runs [runnable] at once when called on the main thread, else posts it there.
     */
    @JvmStatic
    fun runOnMainThread(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            mainHandler.post(runnable)
        }
    }

    /**
     * Queues [runnable] on the main thread, even when called there.
     */
    @JvmStatic
    fun post(runnable: Runnable) {
        mainHandler.post(runnable)
    }

    /**
     * Runs [runnable] after [delayMillis], on the main thread or, with [onMainThread] false, on a
     * background thread.
     */
    @JvmStatic
    fun postDelayed(delayMillis: Long, onMainThread: Boolean, runnable: Runnable) {
        if (onMainThread) {
            mainHandler.postDelayed(runnable, delayMillis)
        } else {
            Schedulers.io().scheduleDirect(runnable, delayMillis, TimeUnit.MILLISECONDS)
        }
    }
}
