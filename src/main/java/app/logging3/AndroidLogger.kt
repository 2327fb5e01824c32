/*
 * Writes messages at or above the configured level to the Android log under one fixed tag.
 */
package app.logging3

import android.util.Log
import app.logging.AbstractLogger
import app.logging.LogLevel

/**
 * an Android implementation of Logger
 */
class AndroidLogger : AbstractLogger {

    constructor(level: LogLevel) : super(level)

    override fun log(level: LogLevel, msg: String) {
        // Drops messages ranked below the configured level; levels other than debug, error and
        // info are logged as errors.
        if (this.level > level) return
        when (level) {
            LogLevel.DEBUG -> Log.d("[Koin]", msg)
            LogLevel.ERROR -> Log.e("[Koin]", msg)
            LogLevel.INFO -> Log.i("[Koin]", msg)
            else -> Log.e("[Koin]", msg)
        }
    }
}
