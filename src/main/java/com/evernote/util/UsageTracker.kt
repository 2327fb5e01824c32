package com.evernote.util

import android.content.Context
import android.content.SharedPreferences
import com.evernote.client.Account2
import logging2.Logger2
import java.util.Calendar

/**
 * Records when the app was last used by a signed-in account (each screen's resume and pause,
 * and the entry points opened from outside), kept in preferences across runs.
 * [isPromptDue] tells whether that last use was today.
 */
class UsageTracker private constructor() {

    @Volatile
    private var prefs: SharedPreferences? = null

    /** Opens the stored usage; called once from the application's onCreate. */
    fun start(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /** A screen of [account] is in use now. */
    fun updateAccount(account: Account2?) {
        if (account == null) {
            return
        }
        val store = prefs ?: return
        store.edit()
            .putLong(KEY_LAST_USED, System.currentTimeMillis())
            .apply()
    }

    /** The app was opened for [account] from outside (a link, a clip, a search result). */
    fun recordLoginEvent(account: Account2?) {
        LOG.debug("opened from outside")
        updateAccount(account)
    }

    fun trackAccount(account: Account2?) {
        updateAccount(account)
    }

    /** True when the app was used today (local calendar day). */
    fun isPromptDue(): Boolean {
        val lastUsed = prefs?.getLong(KEY_LAST_USED, 0L) ?: 0L
        if (lastUsed == 0L) {
            return false
        }
        val last = Calendar.getInstance().apply { timeInMillis = lastUsed }
        val now = Calendar.getInstance()
        return last.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && last.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)
    }

    companion object {
        private val LOG = Logger2.forClass(UsageTracker::class.java)
        private const val PREFS_NAME = "usage_tracker"
        private const val KEY_LAST_USED = "last_used"

        @JvmStatic
        val instance = UsageTracker()
    }
}
