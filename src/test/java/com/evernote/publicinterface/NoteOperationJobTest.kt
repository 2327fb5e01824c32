package com.evernote.publicinterface

import android.content.Intent
import androidx.work.ListenableWorker
import com.evernote.EvernoteJobCreator
import com.evernote.android.job.JobManager
import com.evernote.android.job.ScheduledJobRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NoteOperationJobTest {

    @After
    fun tearDown() = ScheduledJobRunner.stop()

    @Test
    fun thirdPartyRequestsAreHandledOrDroppedWithoutASignedInAccount() {
        val app = RuntimeEnvironment.getApplication()
        val jobs = ScheduledJobRunner.start(app).apply { addJobCreator(EvernoteJobCreator()) }
        val service = Robolectric.setupService(ENOperationService::class.java)
        fun runFor(action: String): ListenableWorker.Result {
            // the service hands the caller's intent to the job in its transient extras
            service.onHandleIntent(Intent(action).putExtra(Intent.EXTRA_TITLE, "From another app"))
            return ScheduledJobRunner.run(app, jobs.getAllJobRequestsForTag("ENOperationJob").single().jobId)
        }

        // a legacy request needs an active account: it is dropped
        assertEquals(ListenableWorker.Result.failure(), runFor("com.obnevio.action.CREATE_NEW_NOTE.bg"))
        // a V2 request is taken: the "not logged in" error goes to the caller and the job is done
        assertEquals(ListenableWorker.Result.success(), runFor("com.obnevio.action.CREATE_NEW_NOTE.bg.V2"))
        assertTrue(jobs.getAllJobRequestsForTag("ENOperationJob").isEmpty())
    }
}
