/*
 * Saves the new event through the view model and maps the result with ScheduleOperationHelper:
 * success closes the screen with RESULT_OK, a paywall code opens the paywall, OPTION_NOTHING does
 * nothing, and anything else shows a save-failure toast.
 */
package com.obnevio.task.calendar

import android.app.Activity
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.helper.ScheduleOperationHelper

internal suspend fun EventDetailActivity.continueCreateNewEvent() {
    when (ScheduleOperationHelper.handleErrorCode(eventViewModel.createNewEvent(), false)) {
        CommonCode.NONE -> {
            setResult(Activity.RESULT_OK)
            finish()
        }
        CommonCode.OPTION_PAYWALL -> goPaywall()
        CommonCode.OPTION_NOTHING -> { }
        else -> ToastUtils.show(R.string.event_save_fail)
    }
}
