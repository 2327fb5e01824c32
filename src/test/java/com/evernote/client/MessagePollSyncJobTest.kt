package com.evernote.client

import android.app.job.JobScheduler
import android.content.ComponentName
import androidx.core.app.JobIntentService
import androidx.work.ListenableWorker
import com.evernote.EvernoteJobCreator
import com.evernote.android.job.JobRequest
import com.evernote.android.job.ScheduledJobRunner
import com.evernote.android.job.util.support.PersistableBundleCompat
import com.evernote.util.AccountUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MessagePollSyncJobTest {

    @After
    fun tearDown() = ScheduledJobRunner.stop()

    @Test
    fun dueJobQueuesThePollingSyncOnMessageSyncService() {
        val app = RuntimeEnvironment.getApplication()
        ScheduledJobRunner.start(app).addJobCreator(EvernoteJobCreator())
        // JobIntentService keeps one enqueuer a service, holding the JobScheduler of the application that first used it
        ReflectionHelpers.getStaticField<HashMap<*, *>>(JobIntentService::class.java, "sClassWorkEnqueuer").clear()

        // as MessageSyncService schedules the next poll, for a delay of 60 s
        val extras = AccountUtils.accountManager().putAccountExtra(PersistableBundleCompat(), AccountUtils.defaultAccount())
        val jobId = JobRequest.Builder("MessagePollSyncJob").setExecutionWindow(30_000, 60_000).setExtras(extras)
            .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED).build().schedule()

        assertEquals(ListenableWorker.Result.success(), ScheduledJobRunner.run(app, jobId))
        val queued = app.getSystemService(JobScheduler::class.java).getPendingJob(2147000005)
        assertEquals(ComponentName(app, MessageSyncService::class.java), queued.service)
    }
}
