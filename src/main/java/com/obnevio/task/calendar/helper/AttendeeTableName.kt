package com.obnevio.task.calendar.helper

/**
 * 参与人表的表名
 */
internal val attendeeTable by lazy {
    "event_attendee_table"
}
