/*
 * Wraps the Timber backend in two ways. The static companion functions log without a tag: they run
 * String.format with Locale.US only after Timber.isLoggable allows that priority, and the
 * Throwable-only overloads log without that check. forClass and forTag create instances through
 * the private constructor; each instance holds its tag and a backend from Timber.tagged. The
 * instance methods check the backend's isLoggable, then send message.toString() with an optional
 * throwable.
 */
package logging2

import android.util.Log
import logging3.Timber
import java.util.Locale

@Suppress("unused")
class Logger2 private constructor(private val tag: String) {

    companion object {

        @JvmStatic
        fun logDebug(message: String, vararg args: Any?) {
            if (Timber.isLoggable(Log.DEBUG, null)) {
                val logMessage = String.format(Locale.US, message, *args)
                Timber.log(Log.DEBUG, null, null, logMessage)
            }
        }

        @JvmStatic
        fun logError(message: String, vararg args: Any?) {
            if (Timber.isLoggable(Log.ERROR, null)) {
                val logMessage = String.format(Locale.US, message, *args)
                Timber.log(Log.ERROR, null, null, logMessage)
            }
        }

        @JvmStatic
        fun logError(error: Throwable) {
            // No isLoggable check here. The throwable goes straight to Timber.log with no
            // message.
            Timber.log(Log.ERROR, null, error, null)
        }

        @JvmStatic
        fun logError(error: Throwable, messageFormat: String, vararg args: Any?) {
            if (Timber.isLoggable(Log.ERROR, null)) {
                val logMessage = String.format(Locale.US, messageFormat, *args)
                Timber.log(Log.ERROR, null, error, logMessage)
            }
        }

        @JvmStatic
        fun forClass(cls: Class<*>) = Logger2(cls.simpleName)

        @JvmStatic
        fun forTag(tag: String) = Logger2(tag)

        @JvmStatic
        fun logInfo(message: String, vararg args: Any?) {
            if (Timber.isLoggable(Log.INFO, null)) {
                val logMessage = String.format(Locale.US, message, *args)
                Timber.log(Log.INFO, null, null, logMessage)
            }
        }

        @JvmStatic
        fun logVerbose(message: String, vararg args: Any?) {
            if (Timber.isLoggable(Log.VERBOSE, null)) {
                val logMessage = String.format(Locale.US, message, *args)
                Timber.log(Log.VERBOSE, null, null, logMessage)
            }
        }

        @JvmStatic
        fun logVerbose(error: Throwable?) {
            Timber.log(Log.VERBOSE, null, error, null)
        }

        @JvmStatic
        fun logVerbose(error: Throwable?, messageFormat: String, vararg args: Any?) {
            if (Timber.isLoggable(Log.VERBOSE, null)) {
                val logMessage = String.format(Locale.US, messageFormat, *args)
                Timber.log(Log.VERBOSE, null, error, logMessage)
            }
        }

        @JvmStatic
        fun logWarn(message: String, vararg args: Any?) {
            if (Timber.isLoggable(Log.WARN, null)) {
                val logMessage = String.format(Locale.US, message, *args)
                Timber.log(Log.WARN, null, null, logMessage)
            }
        }

        @JvmStatic
        fun logWarn(error: Throwable) {
            Timber.log(Log.WARN, null, error, null)
        }

    }

    /**
     * Created once per instance from the tag given to forClass or forTag.
     */
    private val backend = Timber.tagged(tag)

    /**
     * Unlike the other instance methods, this passes the tag explicitly and skips the isLoggable
     * check.
     */
    fun log(priority: Int, message: String) {
        backend.log(priority, tag, null, message)
    }

    fun debug(message: Any?) {
        // Forwards with a null throwable.
        debug(message, null)
    }

    fun debug(message: Any?, throwable: Throwable?) {
        if (backend.isLoggable(Log.DEBUG, null)) {
            // A null message is logged as the text "null", because Kotlin's Any?.toString()
            // returns "null" for null.
            backend.log(Log.DEBUG, null, throwable, message.toString())
        }
    }

    fun error(message: Any?) {
        error(message, null)
    }

    fun error(message: Any?, throwable: Throwable?) {
        if (backend.isLoggable(Log.ERROR, null)) {
            backend.log(Log.ERROR, null, throwable, message.toString())
        }
    }

    fun wtf(message: Any?, throwable: Throwable?) {
        // Uses Log.ASSERT, the highest Android log priority.
        if (backend.isLoggable(Log.ASSERT, null)) {
            backend.log(Log.ASSERT, null, throwable, message.toString())
        }
    }

    fun verbose(message: Any?) {
        verbose(message, null)
    }

    fun verbose(message: Any?, throwable: Throwable?) {
        if (backend.isLoggable(Log.VERBOSE, null)) {
            backend.log(Log.VERBOSE, null, throwable, message.toString())
        }
    }

    fun info(message: Any?) {
        info(message, null)
    }

    fun info(message: Any?, throwable: Throwable?) {
        if (backend.isLoggable(Log.INFO, null)) {
            backend.log(Log.INFO, null, throwable, message.toString())
        }
    }

    fun warn(message: Any?) {
        warn(message, null)
    }

    fun warn(message: Any?, throwable: Throwable?) {
        if (backend.isLoggable(Log.WARN, null)) {
            backend.log(Log.WARN, null, throwable, message.toString())
        }
    }

}
