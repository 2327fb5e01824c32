/*
 * Wraps a reminder-task count from a lazily built TaskRepository in an Observable. syncAndEmit
 * does the blocking work and emits once. createSyncObservable runs it on the IO scheduler and
 * delivers the result on the main thread.
 */
package com.obnevio.task.calendar.helper

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.runBlocking
import app.task.TaskRepository
import java.util.concurrent.TimeUnit

/**
 * Built on first use and shared by every subscription.
 */
private val clientHolder by lazy {
    TaskRepository()
}

fun syncAndEmit(emitter: ObservableEmitter<Int>) {
    runBlocking {
        clientHolder.countReminderTasks()
    }
    // blockingFirst waits for the first count, and the stream completes right after that single
    // item.
    emitter.onNext(clientHolder.countReminderTasks().blockingFirst())
    emitter.onComplete()
}

/**
 * 在IO线程取得数量并在主线程发出，超过10秒或出错时发出0
 */
fun createSyncObservable(): Observable<Int> {
    return Observable.create<Int> { emitter ->
        syncAndEmit(emitter)
    }.timeout(10L, TimeUnit.SECONDS)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .onErrorReturnItem(0)
}
