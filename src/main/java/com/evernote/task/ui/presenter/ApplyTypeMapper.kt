/*
 * Ignores the incoming Boolean and calls the inactivity check with the stored apply type.
 */
package com.evernote.task.ui.presenter

import io.reactivex.ObservableSource

private class ApplyTypeMapper(
    private val appServices: TaskCompletePresenter,
    private val applyType: Int
) : (Boolean) -> ObservableSource<out Boolean> {
    override fun invoke(it: Boolean): ObservableSource<out Boolean>  {
        return TaskCompletePresenter.checkIfInactive(appServices, applyType)
    }
}
