/*
 * Lets ScheduleEvent and TaskRule check lunar yearly repetition by passing their style field to
 * LunarExt.
 */
@file:JvmName("LunarExtKt")

package com.obnevio.task.calendar.common

import com.evernote.task.model.TaskRule

fun ScheduleEvent.isLunarYearlyRepeat(): Boolean =
  LunarExt.isLunarYearlyRepeat(repeatStyle)

fun TaskRule.isLunarYearlyRepeat(): Boolean =
  LunarExt.isLunarYearlyRepeat(rfcRepeatStyle)
