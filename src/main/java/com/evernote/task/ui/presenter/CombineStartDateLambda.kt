/*
 * Builds the stream that saves the completed task and updates the rule count for the next start
 * date in parallel. It yields true only when both succeed.
 */
package com.evernote.task.ui.presenter

import io.reactivex.internal.operators.observable.ObservableCreate
import kotlin.jvm.internal.Lambda
import app.task.SaveCompletedTaskSubscriber

internal class CombineStartDateLambda(private val outer: TaskCompletePresenter) :
        Lambda<io.reactivex.ObservableSource<out Boolean>>(1),
        (Long) -> io.reactivex.ObservableSource<out Boolean> {
    override fun invoke(nextStartDate: Long): io.reactivex.ObservableSource<out Boolean> {
        // zip pairs the first item of each source. The save runs on the io scheduler and is
        // observed on the main thread. A failed save becomes false through onErrorReturnItem
        // instead of ending the zip with an error. onAssembly around ObservableCreate matches
        // Observable.create with SaveCompletedTaskSubscriber as the source.
        return io.reactivex.Observable.zip(
                io.reactivex.plugins.RxJavaPlugins.onAssembly(
                        ObservableCreate(
                                SaveCompletedTaskSubscriber(
                                        outer.taskRepository,
                                        outer.task,
                                        0
                                )
                        )
                ).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .onErrorReturnItem(false)
                ,
                outer.updateRuleCount(nextStartDate),
                io.reactivex.functions.BiFunction<Any, Boolean, Boolean> { saved, counted -> BooleanAndLambda(saved as Boolean, counted) })
    }

}
