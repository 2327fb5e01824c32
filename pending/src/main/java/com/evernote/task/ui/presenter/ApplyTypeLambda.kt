package com.evernote.task.ui.presenter

import kotlin.jvm.internal.Lambda

internal class ApplyTypeLambda(private val outer: AppServices, private val applyType: Int) :
        Lambda<fs.w_2<out Boolean>>(1), (Boolean) -> fs.w_2<out Boolean> {
    /**
     * The incoming Boolean is ignored; only applyType drives the inactive check.
     */
    override fun invoke(it: Boolean): fs.w_2<out Boolean> {
        return outer.checkIfInactive(applyType)
    }

}
