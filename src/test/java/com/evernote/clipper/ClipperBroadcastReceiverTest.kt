package com.evernote.clipper

import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import com.evernote.client.SyncService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ClipperBroadcastReceiverTest {

    @Test
    fun aBackgroundSyncQueuesTheWebClipperButAForegroundSyncDoesNot() {
        val app = RuntimeEnvironment.getApplication()
        val scheduler = app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        fun clipperJobs() = scheduler.allPendingJobs.filter { it.service.className == WebClipperService::class.java.name }

        ClipperBroadcastReceiver().onReceive(app, Intent("com.obnevio.action.SYNC_DONE")
            .putExtra("sync_type", SyncService.SyncOptionSource.FOREGROUND.ordinal))
        assertTrue(clipperJobs().isEmpty())

        ClipperBroadcastReceiver().onReceive(app, Intent("com.obnevio.action.SYNC_DONE")
            .putExtra("sync_type", SyncService.SyncOptionSource.MANUAL.ordinal))
        assertEquals(listOf(2147000000), clipperJobs().map { it.id })
    }
}
