/*
 * Fills a TaskCalendarLauncher launch-params builder with the month fragment's context and the
 * task's guid, effective rule id and due time, and asks for a result. Because it implements the
 * builder function type, it can be passed wherever that lambda is expected.
 */
package com.obnevio.task.calendar.month

import com.evernote.task.model.Task
import com.obnevio.task.calendar.helper.TaskCalendarLauncher

internal class LaunchTaskAction(
    private val fragment: MonthFragment,
    private val task: Task
) : (TaskCalendarLauncher.LaunchParams.LaunchParamsBuilder) -> Unit {

    override fun invoke(launchParamsBuilder: TaskCalendarLauncher.LaunchParams.LaunchParamsBuilder) {
        launchParamsBuilder.context = this.fragment.context
        launchParamsBuilder.task = this.task
        launchParamsBuilder.taskGuid = this.task.guid
        launchParamsBuilder.taskRuleGuid = this.task.effectiveRuleId
        launchParamsBuilder.dueTime = this.task.dueTime
        launchParamsBuilder.redirectFrom = 2
        launchParamsBuilder.needResult = true
        launchParamsBuilder.requestCode = 1002
    }
}
