package com.evernote.util.launch

import android.os.SystemClock
import logging2.Logger2

/**
 * Measures the app's start: start() is called when the launcher screen is opened from the home
 * screen (ACTION_MAIN) and records the moment.
 */
class StartupTimer private constructor() {

    /** elapsedRealtime of the last start(), or 0 before the first. */
    @Volatile
    var startTime: Long = 0L
        private set

    fun start() {
        startTime = SystemClock.elapsedRealtime()
        LOG.debug("startup timer started at $startTime")
    }

    companion object {
        private val LOG = Logger2.forClass(StartupTimer::class.java)
        private val INSTANCE = StartupTimer()

        @JvmStatic
        fun getInstance(): StartupTimer = INSTANCE
    }
}
