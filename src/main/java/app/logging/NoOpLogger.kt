/*
 * Level NONE blocks debug, info and error, and log discards anything called directly.
 */
package app.logging

class NoOpLogger : AbstractLogger(LogLevel.NONE) {
    override fun log(level: LogLevel, msg: String) {
    }
}
