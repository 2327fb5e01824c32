/*
 * Lets the user pick a new right for one attendee and applies it by showing a picker, logging the
 * choice, confirming removals, checking the network and sending the change through the view model.
 * It then updates the list at position, or closes the screen if the current user removed
 * themselves. It returns early on an unchanged right, a declined removal, no network or a failed
 * request.
 */
package com.obnevio.task.calendar

import android.app.Activity
import android.content.Intent
import com.evernote.client.tracker.Tracker
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.task.calendar.common.EventRight
import com.obnevio.task.calendar.common.ScheduleAttendee
import com.obnevio.task.calendar.helper.ScheduleOperationHelper

/**
 * 权限发生改变，弹窗弹出
 * 协程操作
 */
internal suspend fun EventAttendeeActivity.showRightDialogCoroutine(attendeeData: ScheduleAttendee, position: Int) {
    //最新权限
    val eventRight =
        ScheduleOperationHelper.showEventRightDialog(attendeeData.eventRight)
    //权限没改变不处理
    if (attendeeData.eventRight == eventRight) return
    //内容点击log
    val param = when (eventRight) {
        // Any right not listed below is logged with an empty parameter.
        EventRight.NONE -> "remove_member"
        EventRight.READONLY -> "click_view"
        EventRight.SHAREABLE -> "click_invite1"
        EventRight.EDIT_AND_SHARE -> "click_edit"
        else -> ""
    }
    Tracker.trackEvent("task", "schedule_invite_set", param, null)
    if (eventRight == EventRight.NONE) {
        //如果是移除
        val confirm = ScheduleOperationHelper.showRemoveAttendeeDialog()
        if (confirm == 0) {
            //不处理
            return
        }
    }
    if (!ScheduleOperationHelper.checkNetWork(false)) {
        ToastUtils.show(R.string.event_no_network)
        return
    }
    val res = viewModel.changeAttendeeRight(attendeeData.attendeeId, eventRight)

    if (!res) {
        ToastUtils.show(R.string.event_fail_and_try_again)
        return
    } else {
        if (eventRight == EventRight.NONE) {
            // Removing the current user's own entry finishes this screen with RESULT_OK and an
            // EXIT_EVENT_DETAIL extra instead of editing the list.
            if (attendeeData.attendeeId == viewModel.getUserId()) {
                Intent().also {
                    it.putExtra("EXIT_EVENT_DETAIL", true)
                    setResult(Activity.RESULT_OK, it)
                }
                finish()
            } else {
                viewModel.removeAttendee(position)
            }
        } else {
            // The copy keeps attendeeData's right unchanged, and only the copy gets the new right
            // before it replaces the entry at position.
            val newAttendee = attendeeData.copy()
            newAttendee.eventRight = eventRight
            viewModel.replaceAttendee(position, newAttendee)
        }
    }
}
