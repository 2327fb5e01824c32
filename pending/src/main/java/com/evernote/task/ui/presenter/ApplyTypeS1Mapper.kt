package com.evernote.task.ui.presenter

import fs.w_2

internal class ApplyTypeS1Mapper(private val presenter: TaskDeletePresenter, private val applyType: Int) :
        kotlin.jvm.internal.Lambda<w_2<out Boolean>>(1),
        (Boolean) -> w_2<out Boolean> {
    /**
     * The incoming flag is ignored; the result depends only on applyType.
     */
    override fun invoke(it: Boolean): w_2<out Boolean> {
        return presenter.checkIfInactive(applyType)
    }
}
