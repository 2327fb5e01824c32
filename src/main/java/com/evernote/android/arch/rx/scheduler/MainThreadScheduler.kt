package com.evernote.android.arch.rx.scheduler

import android.os.Looper
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * *  可以直接在主线程中管理任务执行的Scheduler
 */
internal class MainThreadScheduler private constructor(private val fallback: io.reactivex.Scheduler,
                                                       private val looper: Looper) : io.reactivex.Scheduler() {
    override fun createWorker(): io.reactivex.Scheduler.Worker {
        return fallback.createWorker()
    }

    override fun scheduleDirect(run: Runnable): Disposable {
        // No need to actually schedule on the scheduler
        // if this scheduler runs on the same handler
        return if (looper === Looper.myLooper()) {
            run.run()
            io.reactivex.internal.disposables.EmptyDisposable.INSTANCE
        } else fallback.scheduleDirect(run)
    }

    override fun scheduleDirect(run: Runnable, delay: Long, unit: TimeUnit): Disposable {
        // If the delay is zero, and this method is called on the same looper,
        // then we should not post to the handler, but directly run.
        return if (delay == 0L && looper === Looper.myLooper()) {
            scheduleDirect(run)
        } else fallback.scheduleDirect(run, delay, unit)
    }

    companion object {
        private val mainScheduler: Lazy<io.reactivex.Scheduler>

        val mainSchedulerLazy: Lazy<io.reactivex.Scheduler>
            get() = mainScheduler

        init {
            mainScheduler = lazy(LazyThreadSafetyMode.NONE) {
                val looper = Looper.getMainLooper()
                MainThreadScheduler(io.reactivex.android.schedulers.AndroidSchedulers.from(looper), looper)
            }
        }
    }
}
