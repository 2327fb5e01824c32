/*
 * Deletes the event through the view model and maps the result with ScheduleOperationHelper into
 * one of five outcomes: cancel closes the screen, nothing stays put, an unsynced agenda resubmits
 * the event, success closes with RESULT_OK, and anything else shows a delete-failure toast.
 */
package com.obnevio.task.calendar

import android.app.Activity
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.helper.ScheduleOperationHelper

internal suspend fun EventDetailActivity.continueDeleteEvent() {
    when (ScheduleOperationHelper.handleErrorCode(eventViewModel.deleteEventJoinPrevious(), true)) {
        CommonCode.OPTION_CANCEL -> {
            finish()
            setResult(Activity.RESULT_CANCELED)
        }
        CommonCode.OPTION_NOTHING -> { }
        // This case keeps the screen open and hands the event back to submitEvent instead of
        // finishing.
        CommonCode.AGENDA_NOT_SYNC -> {
            eventViewModel.submitEvent()
        }
        CommonCode.NONE -> {
            setResult(Activity.RESULT_OK)
            finish()
        }
        else -> ToastUtils.show(R.string.schedule_delete_fail)
    }
}
