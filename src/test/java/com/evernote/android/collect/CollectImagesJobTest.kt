package com.evernote.android.collect

import androidx.work.ListenableWorker
import com.evernote.android.job.ScheduledJobRunner
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class CollectImagesJobTest {

    @After
    fun tearDown() {
        ScheduledJobRunner.stop()
        RxJavaPlugins.setIoSchedulerHandler(null)
    }

    @Test
    fun whileCollectIsBlockedAndNoOneIsEligibleTheJobSchedulesTheDailyUnblockCheck() {
        val app = RuntimeEnvironment.getApplication()
        val jobs = ScheduledJobRunner.start(app)
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        ReflectionHelpers.setStaticField(CollectManager::class.java, "instance", null)

        // the manager's first start schedules an immediate collect run, as at the application's start
        val manager = CollectManager.create(app)
        manager.storage.setBlockedDate(System.currentTimeMillis() - 60_000)
        val collect = jobs.getAllJobRequestsForTag("CollectImagesJob").single()

        assertEquals(ListenableWorker.Result.failure(), ScheduledJobRunner.run(app, collect.jobId))
        assertTrue(jobs.getAllJobRequestsForTag("UnblockCollectJob").single().isPeriodic)
        assertTrue(jobs.getAllJobRequestsForTag("CollectImagesJob").isEmpty())
    }
}
