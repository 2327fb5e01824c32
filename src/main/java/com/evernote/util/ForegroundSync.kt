package com.evernote.util

import com.evernote.client.Account2
import com.evernote.client.SyncService
import logging2.Logger2

/**
 * Syncs the account when the app comes back to the foreground, so what was changed elsewhere shows
 * up: not while a sync of it runs, nor when it synced less than [MIN_INTERVAL_MS] ago.
 */
class ForegroundSync {

    fun onAppForegrounded(account: Account2) {
        if (!account.isLoggedIn() || SyncService.isSyncing(account)) {
            return
        }
        val lastSync = account.accountInfo.lastSyncTime
        if (lastSync > 0 && System.currentTimeMillis() - lastSync < MIN_INTERVAL_MS) {
            return
        }
        LOG.debug("onAppForegrounded: sync of ${account.userId}", null)
        SyncService.requestSync(account)
    }

    companion object {
        private val LOG = Logger2.forClass(ForegroundSync::class.java)

        /** A foreground within this time after the last sync starts no new one. */
        const val MIN_INTERVAL_MS = 5 * 60 * 1000L
    }
}
