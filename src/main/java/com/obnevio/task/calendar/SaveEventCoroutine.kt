package com.obnevio.task.calendar

import android.app.Activity
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.helper.ScheduleOperationHelper
import logging3.Timber as AppLogger

internal suspend fun EventDetailActivity.saveEventCoroutine() {
    val viewModel = eventViewModel
    var code = viewModel.saveEventJoinPrevious()
    if (AppLogger.isLoggable(3, null)) {
        AppLogger.log(3, null, null, "EventDetailActivity saveEvent code:$code")
    }
    // The raw code is mapped by handleErrorCode before dispatch; both values are logged.
    code = ScheduleOperationHelper.handleErrorCode(code, true)
    if (AppLogger.isLoggable(3, null)) {
        AppLogger.log(3, null, null, "EventDetailActivity saveEvent code2:$code")
    }
    // NONE returns RESULT_OK and closes. OPTION_NOTHING, AGENDA_NOT_SYNC, the paywall branch and
    // unknown codes leave the screen open; unknown codes show a failure toast.
    when (code) {
        CommonCode.NONE -> {
            setResult(Activity.RESULT_OK)
            finish()
        }
        CommonCode.OPTION_CANCEL -> {
            finish()
            setResult(Activity.RESULT_CANCELED)
        }
        CommonCode.OPTION_PAYWALL -> goPaywall()
        CommonCode.OPTION_NOTHING -> {
        }
        CommonCode.AGENDA_NOT_SYNC -> eventViewModel.submitEvent()
        else -> {
            ToastUtils.show(R.string.event_save_fail)
        }
    }
}
