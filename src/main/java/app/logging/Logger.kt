package app.logging

import logging3.Timber

/**
 * Static logging by priority (android.util.Log levels), as TcpConnection calls it: it asks first
 * whether a priority is logged, then writes the message to the planted trees of logging3.Timber.
 */
object Logger {
    @JvmStatic
    fun isEnabled(priority: Int, tag: String?): Boolean = Timber.isLoggable(priority, tag)

    @JvmStatic
    fun log(priority: Int, tag: String?, t: Throwable?, message: String?) {
        Timber.log(priority, tag, t, message)
    }
}
