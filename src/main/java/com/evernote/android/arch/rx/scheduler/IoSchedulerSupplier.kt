/*
 * Dagger factory returning RxJava's shared IO scheduler from every get call, with one shared
 * factory instance from getInstance.
 */
package com.evernote.android.arch.rx.scheduler

class IoSchedulerSupplier : dagger.internal.Factory<io.reactivex.Scheduler> {

    override fun get(): io.reactivex.Scheduler {
        return io.reactivex.schedulers.Schedulers.io()
    }

    companion object {
        private val instance =  IoSchedulerSupplier()

        fun getInstance(): IoSchedulerSupplier {
            return instance
        }
    }

}
