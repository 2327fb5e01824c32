package com.obnevio.task.calendar.helper

import app.task.TaskRepository
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object SchedulerHelper {

    /**
     * A task change runs on the io thread and reports on the main thread; once it completes the tasks
     * are synced (unless [skipSync]), and in any case the local reminders are rescheduled.
     */
    fun <T> applySchedulers(skipSync: Boolean, msg: String): ObservableTransformer<T, T> =
        ObservableTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(resolveSyncAction(skipSync, msg))
                .doFinally(TaskRepository.RESULT_HANDLER)
        }
}
