/*
 * Prepares the event, saves it as a one-element list through saveToService, logs the result at
 * debug level, then hides the loading state.
 */
package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.calendar.common.CommonCode
import logging3.Timber as AppLogger

internal suspend fun EventViewModel.createNewEvent(): CommonCode {
    // A null prepared event returns OPTION_NOTHING at once, so nothing is saved and
    // showLoading(false) is not called.
    val event = EventViewModel.prepareEventToSave(this) ?: return CommonCode.OPTION_NOTHING
    val createResult = EventViewModel.saveToService(this, listOf(event))
    if (AppLogger.isLoggable(3, null)) {
        AppLogger.log(3, null, null, "EventViewModel createEvent  $createResult")
    }
    showLoading(false)
    return createResult
}
