/*
 * Dagger factory returning RxJava's shared IO scheduler; the companion exposes one reused factory
 * instance through instance.
 */
package com.evernote.android.arch.rx.scheduler

class IoSchedulerProvider : dagger.internal.Factory<io.reactivex.Scheduler> {
    override fun get(): io.reactivex.Scheduler {
        return io.reactivex.schedulers.Schedulers.io()
    }

    companion object {
        private val INSTANCE = IoSchedulerProvider()
        val instance: IoSchedulerProvider
            get() = INSTANCE
    }
}
