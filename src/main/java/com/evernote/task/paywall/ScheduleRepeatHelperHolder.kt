/*
 * Builds the ScheduleEventDbHelper on the first getHelper call only, then keeps returning that
 * instance.
 */
package com.evernote.task.paywall

import com.obnevio.task.calendar.helper.ScheduleEventDbHelper

class ScheduleRepeatHelperHolder {
    private val helperLazy = kotlin.lazy {
        ScheduleEventDbHelper()
    }

    fun getHelper() = helperLazy.value
}
