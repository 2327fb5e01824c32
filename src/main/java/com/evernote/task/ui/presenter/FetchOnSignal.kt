/*
 * Maps any Boolean, whatever its value, to the Long stream that
 * TaskCompletePresenter.emitCompletion returns for the held presenter.
 */
package com.evernote.task.ui.presenter

import io.reactivex.ObservableSource
import kotlin.jvm.internal.Lambda

internal class FetchOnSignal(private val services: TaskCompletePresenter) :
    Lambda<ObservableSource<out Long>>(1), (Boolean) -> ObservableSource<out Long> {
    override fun invoke(it: Boolean): ObservableSource<out Long> {
        return TaskCompletePresenter.emitCompletion(services)
    }

}
