/*
 * Base class for log outputs. log writes only when isLoggable accepts the record, which by default
 * it always does; logWithoutTag skips that check.
 */
package logging3

/**
 * 日志输出的基类，子类实现 [writeLog] 完成实际输出。
 */
abstract class Tree {

    fun log(priority: Int, tag: String?, t: Throwable?, message: String?) {
        if (!isLoggable(priority, tag)) return
        writeLog(priority, tag, t, message)
    }

    fun logWithoutTag(priority: Int, tag: String?, t: Throwable?, message: String?) {
        writeLog(priority, null, t, message)
    }

    /**
     * Whether a log at priority is loggable.
     */
    open fun isLoggable(priority: Int, tag: String?): Boolean {
        return true
    }

    /**
     * Receives records already filtered by log, or unfiltered records with a null tag from
     * logWithoutTag.
     */
    protected abstract fun writeLog(priority: Int, tag: String?, t: Throwable?, message: String?)
}
