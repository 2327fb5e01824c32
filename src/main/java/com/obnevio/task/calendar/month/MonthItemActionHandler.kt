/*
 * Turns an action code on a month-list row into the matching adapter call, schedule operation or
 * tracking event; codes other than 64, 8, 16 and 32 only refresh the row. Deleting a ScheduleEvent
 * runs in the fragment's lifecycleScope, where the resulting status picks between a pager refresh,
 * a silent exit, a merge of the local database copy or a failure toast. Each branch looks the item
 * up by position in the fragment's adapter, so the position must still match it.
 */
package com.obnevio.task.calendar.month

import androidx.lifecycle.lifecycleScope
import com.evernote.client.tracker.Tracker
import com.evernote.task.model.Task
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.helper.ScheduleEventDbHelper
import com.obnevio.task.calendar.helper.ScheduleOperationHelper
import com.obnevio.task.calendar.view.CalendarView
import kotlinx.coroutines.launch

/**
 * Handles actions on month list items: complete, delete, set time and list sets.
 */
internal class MonthItemActionHandler(private val fragment: MonthFragment) :
    (Int, Int) -> Unit {
    override fun invoke(position: Int, action: Int) {
        // The row is refreshed before any branch runs, even for unknown codes; the schedule delete
        // refreshes it again once its coroutine finishes.
        fragment.refreshItem(position)

        when (action) {
            // complete
            64 -> {
                fragment.adapter.onEditClicked(position)
                Tracker.trackEvent(
                    "task",
                    fragment.calendarViewModel.calendarViewName,
                    "click_finish", null
                )
            }
            // delete
            8 -> {
                val item = fragment.adapter.getItemAt(position)
                if (item is Task) {
                    fragment.applyTaskChange(item)
                } else if (item is ScheduleEvent) {
                    // The delete work is launched in the fragment's lifecycleScope, so it stops if
                    // that lifecycle ends before the work completes.
                    fragment.lifecycleScope.launch {
                        // A user whose id string differs from the event's organizerId is not the
                        // organizer and can only quit the share; the organizer deletes the event
                        // itself.
                        var status = if (item.organizerId != AccountUtils.accountManager()
                                .currentAccount().userId().toString()
                        ) {
                            val quitShareStatus = ScheduleOperationHelper.quitShare(item)
                            // Both codes are mapped to NONE, so they take the success path of
                            // tracking plus a pager refresh.
                            if (quitShareStatus == CommonCode.AGENDA_NOT_EXIST || quitShareStatus == CommonCode.AGENDA_NOT_SHARE) {
                                // the agenda is gone or no longer shared: treat it as done
                                CommonCode.NONE
                            } else {
                                quitShareStatus
                            }
                        } else {
                            // An event counts as repeating if it has a non-empty rrule or
                            // recurrenceId, and that choice sets the dialog's first argument.
                            val isRepeat = !item.rrule.isNullOrEmpty() || !item.recurrenceId.isNullOrEmpty()
                            val repeatOperationType = ScheduleOperationHelper.showOperationDialog(
                                if (isRepeat) 13 else 0,
                                true, false
                            )
                            ScheduleOperationHelper.deleteEvent(
                                repeatOperationType,
                                item.guid,
                                item.eventStartTime
                            )
                        }
                        fragment.refreshItem(position)
                        // NONE is the only status treated as success; the CalendarView in the
                        // fragment's view then has its pagers refreshed, and this is skipped if
                        // the view is gone.
                        if (status == CommonCode.NONE) {
                            Tracker.trackEvent(
                                "task",
                                fragment.calendarViewModel.calendarViewName,
                                "click_schedule_delete",
                                null
                            )
                            fragment.view?.findViewById<CalendarView>(R.id.calendarView)
                                ?.refreshPagers(true)
                        } else {
                            // Any other status is first translated by handleErrorCode, and that
                            // result, not the raw status, picks the branch.
                            val realStatus = ScheduleOperationHelper.handleErrorCode(status, true)
                            when (realStatus) {
                                CommonCode.OPTION_CANCEL, CommonCode.OPTION_NOTHING -> return@launch
                                CommonCode.AGENDA_NOT_SYNC -> {
                                    // Exceptions from the lookup or the merge are swallowed here,
                                    // so a failed merge shows no toast.
                                    runCatching {
                                        // If the event is missing from the local database the
                                        // coroutine just ends; otherwise the local copy is merged,
                                        // using its guid when shareId is null, and the pagers are
                                        // refreshed.
                                        val dbEvent =
                                            ScheduleEventDbHelper().findEventByGuid(item.guid)
                                                ?: return@launch
                                        // merge event
                                        ScheduleOperationHelper.mergeEventByShareId(
                                            dbEvent.guid, dbEvent.eventUid, dbEvent.shareId ?: dbEvent.guid,
                                            item.eventStartTime, dbEvent.eventStartTime,
                                            dbEvent.isRepeatEvent(), false
                                        )
                                        fragment.view?.findViewById<CalendarView>(R.id.calendarView)?.refreshPagers(true)
                                    }
                                }
                                else -> {
                                    ToastUtils.show(R.string.schedule_delete_fail)
                                }
                            }
                        }

                    }
                }
            }
            // set time
            16 -> {
                val item = fragment.adapter.getItemAt(position)
                // Tasks open their detail through the adapter and are tracked; schedule events
                // open schedule settings with no tracking event.
                if (item is Task) {
                    fragment.adapter.onDetailClicked(position)
                    Tracker.trackEvent(
                        "task",
                        fragment.calendarViewModel.calendarViewName,
                        "task_time_sets", null
                    )
                } else if (item is ScheduleEvent) {
                    fragment.openScheduleSettings(item)
                }
            }
            // list sets
            32 -> {
                fragment.adapter.onDeleteClicked(position)
                Tracker.trackEvent(
                    "task",
                    fragment.calendarViewModel.calendarViewName,
                    "task_list_sets", null
                )
            }
        }
    }
}
