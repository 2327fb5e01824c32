/*
 * Defines the shortcut lookup contract and picks an implementation per account. Active accounts
 * get a fresh AccountShortcutCache on every forAccount call, so separate callers do not share
 * loaded data. Inactive accounts share one no-op instance. notifyShortcutsUpdated is a separate
 * helper that announces a change and asks for a sync.
 */
package com.evernote.util

import android.content.Context
import android.content.Intent
import app.ext.sendAppBroadcast
import com.evernote.client.Account2
import com.evernote.client.SyncService
import logging3.Timber as AppLogger

abstract class ShortcutUtil  {
    companion object {
        /**
         * Each override only logs at level 5 when that level is enabled. The getters return new
         * empty collections, so callers never get null.
         */
        private val NO_OP_UTIL: ShortcutUtil = object : ShortcutUtil() {
            override fun refresh(force: Boolean) {
                if (AppLogger.isLoggable(5, null)) {
                    AppLogger.log(5, null, null, "Called on no-op shortcut util")
                }
            }

            override fun getShortcuts(): Map<String, Boolean> {
                if (AppLogger.isLoggable(5, null)) {
                    AppLogger.log(5, null, null, "Called on no-op shortcut util")
                }
                return hashMapOf()
            }

            override fun getShortcutKeys(): Set<String> {
                if (AppLogger.isLoggable(5, null)) {
                    AppLogger.log(5, null, null, "Called on no-op shortcut util")
                }
                return hashSetOf()
            }

            override fun clear() {
                if (AppLogger.isLoggable(5, null)) {
                    AppLogger.log(5, null, null, "Called on no-op shortcut util")
                }
            }
        }

        @JvmStatic
        fun forAccount(account: Account2): ShortcutUtil {
            return if (account.isActive) {
                AccountShortcutCache(account)
            } else {
                NO_OP_UTIL
            }
        }

        @JvmStatic
        fun notifyShortcutsUpdated(context: Context, guid: String?) {
            // The broadcast goes out before the sync request, and both use the application
            // context. guid, which may be null, is passed straight to the sync request.
            val intent = Intent("com.obnevio.action.SHORTCUTS_UPDATED")
            context.applicationContext.sendAppBroadcast(intent)

            SyncService.requestSync(
                    context.applicationContext,
                    null,
                    guid
            )
        }
    }

    interface ShortcutsListener {
        fun onShortcutsChanged()
    }

    abstract fun refresh(force: Boolean)
    abstract fun getShortcuts(): Map<String, Boolean>
    abstract fun getShortcutKeys(): Set<String>
    abstract fun clear()
}
