/*
 * Reads the event and the create-mode flag from the launching intent, loads them into the event
 * view model, and copies the event's share state into the attendee view model only for existing
 * events.
 */
package com.obnevio.task.calendar

import com.obnevio.task.calendar.common.ScheduleEvent
import logging3.Timber as AppLog

internal suspend fun EventDetailActivity.continueInitData() {
    val eventItem = intent.getParcelableExtra<ScheduleEvent>("EVENT_ITEM")
    val createMode = intent.getBooleanExtra("CREATE_MODE", false)
    // With no event extra, neither view model is initialised, but the action bar is still
    // refreshed.
    if (eventItem == null) {
        refreshActionBar()
        return
    }
    val viewModel = eventViewModel
    viewModel.initData(eventItem, createMode)

    // 参与人和组织人
    if (!createMode) {
        attendeeViewModel.setShareState(
            eventViewModel.getShareState(), true
        )
    }

    if (AppLog.isLoggable(3, null)) {
        AppLog.log(3, null, null, "EventDetailActivity initData done ")
    }
    refreshActionBar()
}
