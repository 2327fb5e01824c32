package com.evernote.util

/**
 * How much the account's user has used the app lately.
 */
interface SessionStatistics {
    /** Sessions started in the last [days] days. */
    fun getSessionCount(days: Int): Int

    /** Days with at least one session among the last [days] days. */
    fun getActiveDayCount(days: Int): Int
}
