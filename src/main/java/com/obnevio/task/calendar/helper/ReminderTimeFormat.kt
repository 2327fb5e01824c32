package com.obnevio.task.calendar.helper

import logging.LocalReminderLogger

/** Epoch milliseconds as the local reminder log writes times (yyyy-MM-dd HH:mm:ss, device zone). */
fun Long.formatTime(): String = LocalReminderLogger.formatTime(this)
