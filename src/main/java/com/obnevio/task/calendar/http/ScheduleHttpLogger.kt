/*
 * Sends each OkHttp log line to the app logger with a fixed prefix, but only when that level is
 * loggable.
 */
package com.obnevio.task.calendar.http

import logging3.Timber as AppLogger
import okhttp3.logging.HttpLoggingInterceptor as LoggingInterceptor

object ScheduleHttpLogger : LoggingInterceptor.Logger {
    override fun log(msg: String) {
        if (AppLogger.isLoggable(3, null)) {
            logging3.Timber.log(3, null, null, "ScheduleRetrofitClient${msg}")
        }
    }
}
