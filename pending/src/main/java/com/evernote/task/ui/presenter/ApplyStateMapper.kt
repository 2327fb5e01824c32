package com.evernote.task.ui.presenter

import fs.w_2

private class ApplyStateMapper (
    private val appServices: AppServices,
    private val applyType: Int,
    private val taskState: Int
) : (Boolean) -> w_2<out Boolean> {
    /**
     * Ignores the incoming value and delegates to completeCurrentTask with the fixed applyType and
     * taskState.
     */
    override fun invoke(it: Boolean): w_2<out Boolean>  {
        return AppServices.completeCurrentTask(appServices, applyType, taskState)
    }
}
