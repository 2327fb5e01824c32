/*
 * Forwards OkHttp log lines to the app logger with a MatrixRepository prefix, dropping them unless
 * debug-level logging is enabled.
 */
package com.obnevio.task.matrix.http

import logging3.Timber as AppLogger
import okhttp3.logging.HttpLoggingInterceptor

object MatrixHttpLogger:HttpLoggingInterceptor.Logger {
    override fun log(msg: String) {
        // 3 为 debug 级别
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, " MatrixRepository $msg")
        }
    }
}
