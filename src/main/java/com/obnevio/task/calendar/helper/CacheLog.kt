package com.obnevio.task.calendar.helper

import logging3.Timber as Logger

/**
 * Log of the repeat-task cache (OfflineFileStore) and its rule updates.
 */
object CacheLog {

    private const val PREFIX = "\u3010TASK\u3011 \u3010CACHE\u3011 "

    fun debug(msg: String) = log(3, msg, null)

    fun info(msg: String) = log(4, msg, null)

    fun warn(msg: String) = log(5, msg, null)

    fun error(msg: String, tr: Throwable?) = log(6, msg, tr)

    /** A fault read from the database. */
    fun log(msg: String, tr: Throwable?) = error(msg, tr)

    fun formatTime(time: Long): String = com.obnevio.task.calendar.helper.formatTime(time)

    fun notifySyncComplete(msg: String) = com.obnevio.task.calendar.helper.notifySyncComplete(msg)

    /** Rebuilds the cached occurrences of each rule, one after another. */
    suspend fun batchUpdateTaskRuleCache(taskRuleGuids: Array<String>) = batchUpdateTaskRuleCacheCoroutine(taskRuleGuids)

    private fun log(priority: Int, msg: String, tr: Throwable?) {
        if (Logger.isLoggable(priority, null)) {
            Logger.log(priority, null, tr, PREFIX + msg)
        }
    }
}
