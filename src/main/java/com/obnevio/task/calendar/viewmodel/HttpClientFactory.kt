/*
 * A function object that constructs a new ScheduleApiProvider on each invocation.
 */
package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.calendar.http.ScheduleApiProvider

internal object HttpClientFactory : () -> ScheduleApiProvider {

    override fun invoke(): ScheduleApiProvider {
        return ScheduleApiProvider()
    }
}
