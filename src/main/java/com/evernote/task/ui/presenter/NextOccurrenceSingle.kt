/*
 * Ignores the incoming boolean and, once the previous step has finished, switches to the
 * presenter's completion stream of Long values.
 */
package com.evernote.task.ui.presenter

import app.functional.UnaryFunction
import io.reactivex.ObservableSource
import kotlin.jvm.internal.Lambda

internal class NextOccurrenceSingle(
    private val presenter: TaskCompletePresenter
) : Lambda<ObservableSource<out Long>>(1), UnaryFunction<Boolean, ObservableSource<out Long>> {

    override fun invoke(it: Boolean): ObservableSource<out Long> {
        return TaskCompletePresenter.emitCompletion(presenter)
    }
}
