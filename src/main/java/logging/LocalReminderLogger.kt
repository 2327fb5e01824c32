/*
 * Writes reminder log lines through AppLog at DEBUG or ERROR level, each prefixed with a fixed
 * tag. It formats timestamps with one shared formatter.
 */
package logging

import android.util.Log
import com.evernote.util.AccountUtils
import java.text.SimpleDateFormat
import logging3.Timber as AppLog

/**
 * 本地闹钟日志
 * 调用 logIfEnabled 时，只有在功能开关打开时才会输出日志
 * 调用 logInfo 和 logError 时，不受该开关影响
 */
object LocalReminderLogger {

    private const val LOG_TAG = "【LOCAL_REMINDER】"

    private val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    fun formatTime(time: Long): String {
        // SimpleDateFormat is not thread-safe, so each caller locks the single shared instance
        // while formatting.
        synchronized(dateFormat) {
            return dateFormat.format(time)
        }
    }

    fun logIfEnabled(msg: String) {
        if (AccountUtils.features().isEnabled()) {
            logInfo(msg)
        }
    }

    fun logInfo(msg: String) {
        // When DEBUG output is off, this check skips building the tagged string.
        if (AppLog.isLoggable(Log.DEBUG, null)) {
            AppLog.log(Log.DEBUG, null, null, LOG_TAG + " " + msg)
        }
    }

    fun logError(msg: String, throwable: Throwable?) {
        if (AppLog.isLoggable(Log.ERROR, null)) {
            AppLog.log(Log.ERROR, null, throwable, LOG_TAG + " " + msg)
        }
    }

}
