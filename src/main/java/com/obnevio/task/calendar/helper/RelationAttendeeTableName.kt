package com.obnevio.task.calendar.helper

/**
 * 事件与参与人关系表的表名
 */
internal val relationAttendeeTable by lazy {
    "event_relation_attendee_table"
}
