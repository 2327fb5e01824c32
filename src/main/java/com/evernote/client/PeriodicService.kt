package com.evernote.client

import app.account.SyncScheduler
import com.evernote.Evernote
import logging2.Logger2

/**
 * The periodic work an old build ran from AlarmManager alarms aimed at this class (request codes 1-3; AppUpgrader
 * cancels them): it now runs as the periodic sync of SyncScheduler. [reschedule] arms that sync again, for a
 * logged-in user who prefers auto-sync.
 */
object PeriodicService {

    private val LOG = Logger2.forTag(PeriodicService::class.java.simpleName)

    @JvmStatic
    fun reschedule() {
        LOG.info("reschedule(): periodic sync", null)
        SyncScheduler.scheduleSyncAlarmIfApplicable(Evernote.getAppContext())
    }
}
