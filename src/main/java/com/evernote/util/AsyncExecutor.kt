package com.evernote.util

import java.util.concurrent.TimeUnit

/**
 * Counts the account's app sessions (SessionManager reports each new one): the total since the
 * account was added, and the days of the sessions of the last month, which is what the eligibility
 * checks ask for. Counting can be switched off (setActive(false)); what was counted is written when
 * runPending is called and after each session.
 */
class AsyncExecutor(private val helper: ExecutorHelper) : SessionStatistics {

    @Volatile
    private var active = true

    /** Day numbers (days since the epoch) of the recent sessions, one entry a session. */
    private val recentDays: MutableList<Long> by lazy {
        helper.preferences().getString(KEY_DAYS, "")!!
            .split(',').filter { it.isNotEmpty() }.map { it.toLong() }.toMutableList()
    }

    private var total: Long = -1L

    fun setActive(active: Boolean) {
        this.active = active
    }

    @Synchronized
    fun onNewSession() {
        if (!active) {
            return
        }
        val today = today()
        recentDays.add(today)
        // Only the days of the last month are asked for.
        recentDays.removeAll { it <= today - KEPT_DAYS }
        total = getSessionCount() + 1
        runPending()
    }

    /** Sessions since the account was added. */
    @Synchronized
    fun getSessionCount(): Long {
        if (total < 0) {
            total = helper.preferences().getLong(KEY_TOTAL, 0L)
        }
        return total
    }

    /** The number of the current session (the first is 1). */
    fun getSessionNumber(): Long = getSessionCount()

    /** The launch count: sessions so far. */
    fun getCurrentTime(): Long = getSessionCount()

    @Synchronized
    override fun getSessionCount(days: Int): Int {
        val first = today() - days + 1
        return recentDays.count { it >= first }
    }

    @Synchronized
    override fun getActiveDayCount(days: Int): Int {
        val first = today() - days + 1
        return recentDays.filter { it >= first }.distinct().size
    }

    /** Writes what was counted. */
    @Synchronized
    fun runPending() {
        helper.preferences().edit()
            .putLong(KEY_TOTAL, getSessionCount())
            .putString(KEY_DAYS, recentDays.joinToString(","))
            .apply()
    }

    private fun today(): Long = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis())

    companion object {
        private const val KEY_TOTAL = "session_count"
        private const val KEY_DAYS = "session_days"
        private const val KEPT_DAYS = 30
    }
}
