package com.evernote.android.arch.rx.scheduler

import android.os.Looper
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * *  可以直接在主线程中管理任务执行的Scheduler
 */
internal class MainThreadScheduler private constructor(private val fallback: fs.z_2,
                                                       private val looper: Looper) : fs.z_2() {
    override fun a(): fs.z_2.c_2 {
        return fallback.a()
    }

    override fun c(run: Runnable): Disposable {
        // No need to actually schedule on the scheduler
        // if this scheduler runs on the same handler
        return if (looper === Looper.myLooper()) {
            run.run()
            ks.d_2.INSTANCE
        } else fallback.c(run)
    }

    override fun d(run: Runnable, delay: Long, unit: TimeUnit): Disposable {
        // If the delay is zero, and this method is called on the same looper,
        // then we should not post to the handler, but directly run.
        return if (delay == 0L && looper === Looper.myLooper()) {
            c(run)
        } else fallback.d(run, delay, unit)
    }

    companion object {
        private val mainScheduler: Lazy<fs.z_2>

        val mainSchedulerLazy: Lazy<fs.z_2>
            get() = mainScheduler

        init {
            mainScheduler = lazy(LazyThreadSafetyMode.NONE) {
                val looper = Looper.getMainLooper()
                MainThreadScheduler(hs.a_2.a(looper), looper)
            }
        }
    }
}
