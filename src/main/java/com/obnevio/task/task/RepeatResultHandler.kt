/*
 * Forwards a chosen repeat style and value to setRepeatStyle, with the third argument set to true.
 */
package com.obnevio.task.task

internal suspend fun repeatResultHandler(activity: TaskSetUpActivity, repeatStyle: Int, repeatValue: String?) {
    TaskSetUpActivity.viewModelOf(activity).run {
        setRepeatStyle(repeatStyle, repeatValue, true)
    }
}
