/*
 * Ignores the incoming Boolean and switches to the presenter's checkIfInactiveRule stream for the
 * stored apply type, in the shape of a flatMap mapper.
 */
package com.evernote.task.ui.presenter

import kotlin.jvm.internal.Lambda

internal class ApplyTypeLambda(private val outer: TaskCompletePresenter, private val applyType: Int) :
        Lambda<io.reactivex.ObservableSource<out Boolean>>(1), (Boolean) -> io.reactivex.ObservableSource<out Boolean> {
    override fun invoke(it: Boolean): io.reactivex.ObservableSource<out Boolean> {
        return outer.checkIfInactiveRule(applyType)
    }

}
