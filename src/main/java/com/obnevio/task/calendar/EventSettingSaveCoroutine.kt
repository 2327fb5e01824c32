/*
 * Saves the edited event and routes its error code through handleErrorCode to a single outcome:
 * nothing, paywall, cancel, resubmission, success or a failure toast.
 */
package com.obnevio.task.calendar

import android.app.Activity
import com.evernote.client.tracker.Tracker
import com.evernote.task.paywall.PayWallChecker
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.helper.ScheduleOperationHelper
import logging3.Timber as Logger

/**
 * 保存事件
 */
private suspend fun EventSettingActivity.saveEventCoroutine() {
    val errorCode = viewModel.saveEventJoinPrevious()
    when (ScheduleOperationHelper.handleErrorCode(errorCode, true)) {
        CommonCode.OPTION_NOTHING -> {
            //无操作
        }
        CommonCode.OPTION_PAYWALL -> {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "taggoPaywallActivity")
            }
            // Opens the paywall dialog over this activity and records that an upsell was seen.
            PayWallChecker.getInstance().showPayWallDialog(this, 5, false)
            Tracker.trackEvent("paywall", "saw_upsell", "repeat_schedule", null)
        }
        CommonCode.OPTION_CANCEL -> {
            finish()
            setResult(Activity.RESULT_CANCELED)
        }
        // This calls submitEvent and leaves the screen open.
        CommonCode.AGENDA_NOT_SYNC -> {
            viewModel.submitEvent()
        }
        // Only this code closes the screen with RESULT_OK, and unrecognized codes fall to the
        // toast and keep it open.
        CommonCode.NONE -> {
            //操作成功
            setResult(Activity.RESULT_OK)
            finish()
        }
        else -> {
            ToastUtils.show(R.string.event_save_fail)
        }
    }
}
