package com.evernote.task.ui.presenter

import fs.w_2

private class ApplyTypeMapper(
    private val appServices: AppServices,
    private val applyType: Int
) : (Boolean) -> w_2<out Boolean> {
    /**
     * Ignores the incoming value and delegates to checkIfInactive with the fixed applyType.
     */
    override fun invoke(it: Boolean): w_2<out Boolean>  {
        return AppServices.checkIfInactive(appServices, applyType)
    }
}
