/*
 * Seeds the settings view model from the EVENT_ITEM extra plus the given rule, and a missing extra
 * leaves it untouched.
 */
package com.obnevio.task.calendar

import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.common.ScheduleEvent

/**
 * 初始化设置数据
 */
private suspend fun EventSettingActivity.initSettingDataCoroutine(recurrenceRule: RecurrenceRule?) {
    intent.getParcelableExtra<ScheduleEvent>("EVENT_ITEM")?.let {
        viewModel.initSettingData(it, recurrenceRule)
    }
}
