/*
 * Turns an upstream Boolean into the TaskCompletePresenter's inactive-rule check for the stored
 * apply type.
 */
package com.evernote.task.ui.presenter

import io.reactivex.ObservableSource

internal class ApplyTypeLambda2(private val presenter: TaskCompletePresenter, private val applyType: Int) :
        kotlin.jvm.internal.Lambda<ObservableSource<out Boolean>>(1),
        (Boolean) -> ObservableSource<out Boolean> {
    override fun invoke(it: Boolean): ObservableSource<out Boolean> {
        // The incoming Boolean is ignored; only applyType decides what is checked.
        return presenter.checkIfInactiveRule(applyType)
    }
}
