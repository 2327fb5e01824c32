package com.evernote.android.job

import android.content.Context
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.SynchronousExecutor
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import org.robolectric.util.ReflectionHelpers
import java.util.UUID

/**
 * For tests of the app's android-job jobs and workers: the stand-in JobManager hands each scheduled request to WorkManager, which
 * runs JobWorker for it. [start] gives the JobManager a WorkManager on the test thread (in-memory database; the runs
 * WorkManager starts by itself wait on the paused main looper), and [run] does what WorkManager then does for a request.
 */
object ScheduledJobRunner {

    private var saved: Pair<JobManager?, WorkManagerImpl?>? = null

    /** A fresh JobManager for this test's application, as Evernote.initializeApplication creates it. */
    fun start(context: Context): JobManager {
        saved = ReflectionHelpers.getStaticField<JobManager?>(JobManager::class.java, "sInstance") to
            ReflectionHelpers.getStaticField<WorkManagerImpl?>(WorkManagerImpl::class.java, "sDelegatedInstance")
        ReflectionHelpers.setStaticField(JobManager::class.java, "sInstance", null)
        val executor = SynchronousExecutor()
        val config = Configuration.Builder().setExecutor(executor).setTaskExecutor(executor).build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(context, config, WorkManagerTaskExecutor(executor), true))
        return JobManager.create(context)
    }

    /** Runs the request with the id as WorkManager does when it is due: JobWorker.doWork. */
    fun run(context: Context, jobId: Int): ListenableWorker.Result =
        JobWorker(context, workerParameters(Data.Builder().putInt(JobWorker.KEY_JOB_ID, jobId).build())).doWork()

    /** The parameters WorkManager hands a worker for a request with this input and these tags, run on the test thread. */
    fun workerParameters(input: Data, tags: List<String> = emptyList()): WorkerParameters {
        val executor = SynchronousExecutor()
        return WorkerParameters(UUID.randomUUID(), input, tags, WorkerParameters.RuntimeExtras(), 0, executor,
            WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() })
    }

    /** Puts back the JobManager and WorkManager that stood before [start], so that other tests see no change. */
    fun stop() {
        val (jobManager, workManager) = saved ?: return
        ReflectionHelpers.setStaticField(JobManager::class.java, "sInstance", jobManager)
        WorkManagerImpl.setDelegate(workManager)
        saved = null
    }
}
