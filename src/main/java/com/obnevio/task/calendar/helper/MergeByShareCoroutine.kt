/*
 * Syncs a shared event by guid, uid and shareId on the IO dispatcher, then acts on the resulting
 * code in the caller's context. AGENDA_NOT_SYNC shows the sync dialog and ends the activity when
 * exit is set. Any other code goes to handleErrorCode. The activity finishes only when exit is set
 * and that call returns OPTION_CANCEL.
 */
package com.obnevio.task.calendar.helper

import android.app.Activity
import com.obnevio.task.calendar.common.CommonCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging3.Timber as Logger

internal object MergeByShareCoroutine {

    internal suspend operator fun invoke(
        context: Activity,
        exit: Boolean,
        guid: String,
        uid: String,
        shareId: String,
        curTime: Long,
        eventStartTime: Long,
        isRepeatEvent: Boolean
    ) {
        val code = withContext(Dispatchers.IO) {
            ScheduleOperationHelper.syncSharedEvents(
                guid,
                uid,
                shareId,
                curTime,
                eventStartTime,
                isRepeatEvent
            )
        }
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "ScheduleOperationHelper " + "mergeEventByShareId code $code --- $guid -- $uid")
        }
        if (code == CommonCode.AGENDA_NOT_SYNC) {
            ScheduleOperationHelper.showEventSyncDialog(context)
            if (exit) {
                context.finish()
            }
            return
        }
        // This runs even when exit is false; its result is used only when exiting.
        val handleErrorCode = ScheduleOperationHelper.handleErrorCode(
            code,
            exit
        )
        if (!exit) {
            return
        }
        if (handleErrorCode == CommonCode.OPTION_CANCEL) {
            context.finish()
        }
    }
}
