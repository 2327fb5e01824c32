/*
 * Builds one plain-text line per log entry from priority, tag, thread name, timestamp, message and
 * throwable. formatLogLine reuses the single Date in cachedDate, setting its time before
 * timestampFormat formats it, so no new Date is made for each line.
 */
package com.evernote.android.arch.log

import android.util.Log
import androidx.annotation.CheckResult
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object LogMessageFormatter {

    private val timestampFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
    private val cachedDate = lazy(LazyThreadSafetyMode.NONE, LogCurrentDateSupplier)

    private fun stackTraceToString(throwable: Throwable): String {
        val out = StringWriter(256)
        val writer = PrintWriter(out, false)
        throwable.printStackTrace(writer)
        writer.flush()
        return out.toString()
    }

    @CheckResult
    fun formatLogLine(priority: Int, tag: String?, t: Throwable?, message: String?, timestamp: Long, threadName: String): String {
        // With both a message and a throwable the result is the message, a newline, then the stack
        // trace; a throwable alone gives only the trace; with neither the result is "empty".
        val fullMessage = when {
            message != null && t != null -> "$message\n${stackTraceToString(t)}"
            message == null -> when {
                t != null -> stackTraceToString(t)
                else -> "empty"
            }
            else -> message
        }

        cachedDate.value.time = timestamp
        // Any priority other than these six Log constants throws IllegalArgumentException.
        val priorityChar = when (priority) {
            Log.VERBOSE -> "V"
            Log.DEBUG -> "D"
            Log.INFO -> "I"
            Log.WARN -> "W"
            Log.ERROR -> "E"
            Log.ASSERT -> "A"
            else -> throw IllegalArgumentException("Unknown priority $priority")
        }

        // A null tag prints as "null". Example: WARN, tag "Sync", thread "main" and message
        // "failed" give "<timestamp> W/Sync: {main} - failed".
        return "${timestampFormat.format(cachedDate.value)} $priorityChar/$tag: {$threadName} - $fullMessage"
    }

    private object LogCurrentDateSupplier : () -> Date {

        override fun invoke(): Date {
            return Date()
        }
    }
}
