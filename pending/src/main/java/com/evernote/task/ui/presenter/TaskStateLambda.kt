package com.evernote.task.ui.presenter

import kotlin.jvm.internal.Lambda

internal class TaskStateLambda(private val outer: AppServices, private val taskState: Int) :
        Lambda<fs.w_2<out Boolean>>(1),
        (Boolean) -> fs.w_2<out Boolean> {
    /**
     * The incoming Boolean is ignored; taskState is saved even after a false.
     */
    override fun invoke(it: Boolean): fs.w_2<out Boolean> {
        return outer.saveTaskStateRx(taskState)
    }

}
