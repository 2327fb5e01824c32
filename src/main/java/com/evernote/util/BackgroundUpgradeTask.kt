package com.evernote.util

import logging2.Logger2

/**
 * Run on its own thread by AppUpgrader after an upgrade from an old build: opens the database of every
 * logged-in account for writing, so that its schema upgrade runs now, off the main thread, and not
 * when the first screen reads notes. One account's failure does not stop the others.
 */
class BackgroundUpgradeTask : Runnable {

    override fun run() {
        for (acct in AccountUtils.accountManager().getAccounts(true)) {
            if (!acct.isLoggedIn()) {
                continue
            }
            try {
                val db = acct.database.writableDatabase
                LOG.info("run(): database of account ${acct.userId} at version ${db.version}", null)
            } catch (ex: Exception) {
                LOG.error("run(): couldn't upgrade the database of account ${acct.userId}", ex)
            }
        }
    }

    companion object {
        private val LOG = Logger2.forTag(BackgroundUpgradeTask::class.java.simpleName)
    }
}
