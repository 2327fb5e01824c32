package com.evernote.util

import com.evernote.client.Account2
import logging2.Logger2

/**
 * Remembers the account of the screen in front (set on each resume), so the account in use
 * can be told apart when it changes.
 */
class AccountTracker private constructor() {

    @Volatile
    private var currentAccount: Account2? = null

    fun setCurrentAccount(account: Account2?) {
        val previous = currentAccount
        if (previous?.getUserId() != account?.getUserId()) {
            LOG.debug("current account changed from ${previous?.getUserId()} to ${account?.getUserId()}")
        }
        currentAccount = account
    }

    companion object {
        private val LOG = Logger2.forClass(AccountTracker::class.java)
        private val INSTANCE = AccountTracker()

        @JvmStatic
        fun getInstance(): AccountTracker = INSTANCE
    }
}
