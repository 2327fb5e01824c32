package com.obnevio.task.calendar.http

/** The agenda service with its auth header is AuthHeaderProvider; the sync and event code name it ScheduleApiProvider. */
typealias ScheduleApiProvider = AuthHeaderProvider
