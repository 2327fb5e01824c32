package com.evernote.client

import logging2.Logger2

/**
 * Whether an account's auth token can be used, as the app acts on it: an account whose token is
 * revoked or missing gets the daily revoked-token notice (RevokedAuthTokenJob), a usable one none.
 */
class AuthState(private val account: Account2) {

    /**
     * Brings the revoked-token notice in line with the token (RevokedAuthTokenJob.scheduleForAccount
     * cancels the old job and schedules one only for an unusable token) and stores the time. Without
     * [force], a state refreshed in the last day is kept. Returns true when the state is current,
     * false for an inactive account or when the refresh failed.
     */
    fun refresh(force: Boolean): Boolean {
        if (!account.isActive()) {
            return false
        }
        val prefs = account.getAccountInfo().getSharedPreferences()
        val now = System.currentTimeMillis()
        if (!force && prefs != null && now - prefs.getLong(PREF_REFRESH_TIME, 0L) < REFRESH_INTERVAL_MS) {
            return true
        }
        return try {
            RevokedAuthTokenJob.scheduleForAccount(account)
            prefs?.edit()?.putLong(PREF_REFRESH_TIME, now)?.apply()
            LOG.info("refresh(): account ${account.getUserId()} usable=${account.isUsable()}", null)
            true
        } catch (ex: Exception) {
            LOG.error("refresh(): failed", ex)
            false
        }
    }

    companion object {
        private val LOG = Logger2.forTag(AuthState::class.java.simpleName)
        private const val PREF_REFRESH_TIME = "auth_state_refresh_time"
        private const val REFRESH_INTERVAL_MS = 24L * 60 * 60 * 1000
    }
}
