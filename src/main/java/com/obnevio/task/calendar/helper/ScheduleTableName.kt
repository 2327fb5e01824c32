package com.obnevio.task.calendar.helper

/**
 * 日程表的表名
 */
internal val scheduleTable by lazy {
    "event_schedule_table"
}
