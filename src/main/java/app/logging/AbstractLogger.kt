/*
 * Gates messages by severity: debug, info and error reach the subclass's log only when at or above
 * the configured minimum level.
 */
package app.logging

abstract class AbstractLogger(val level: LogLevel) {
    fun isLoggable(lvl: LogLevel): Boolean {
        // Uses enum order, so level INFO passes INFO and ERROR but drops DEBUG.
        return level <= lvl
    }

    private fun logIfEnabled(lvl: LogLevel, msg: String) {
        if (isLoggable(lvl)) {
            log(lvl, msg)
        }
    }

    fun debug(msg: String) = logIfEnabled(LogLevel.DEBUG, msg)
    fun info(msg: String) = logIfEnabled(LogLevel.INFO, msg)
    fun error(msg: String) = logIfEnabled(LogLevel.ERROR, msg)

    abstract fun log(level: LogLevel, msg: String)
}
