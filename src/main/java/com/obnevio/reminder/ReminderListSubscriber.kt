/*
 * Builds the cursors behind the reminder list and emits them, together with a count of completed
 * items, as one Result2. subscribe clones the incoming filter into six query builders, three for
 * outstanding items and three for completed ones, then narrows each by due date, locked notebooks
 * and subscription scope. The sort mode and showTasks decide which builders become cursors and
 * which cursor class wraps them. Outstanding cursors are merged into one helper that is refreshed,
 * grouped and handed back. Completed cursors are merged into a second helper that is only counted
 * and then closed.
 */
package com.obnevio.reminder

import android.util.Log
import com.evernote.client.Account2
import com.evernote.ui.helper.LinkedNotebookCursorHelper
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.NoteQueryBuilder
import com.evernote.ui.helper.ReminderDisplayOptions
import com.evernote.util.AccountUtils
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import java.util.Calendar
import java.util.Date

/**
 * 构建待办列表的游标，并通过emitter回传结果
 */
class ReminderListSubscriber(
    private val presenter: ReminderPresenter,
    private val options: ReminderDisplayOptions,
    private val filter: NoteQueryBuilder,
    private val showTasks: Boolean
) : SingleOnSubscribe<ReminderPresenter.Result2> {
    override fun subscribe(emitter: SingleEmitter<ReminderPresenter.Result2>) {
        val account: Account2 = AccountUtils.accountManager().account
        val outstandingCursors: MutableList<NoteListCursor> = ArrayList()
        val completedCursors: MutableList<NoteListCursor> = ArrayList()
        var scheduledCursorBuilder: NoteQueryBuilder? = null
        var todoCursorBuilder: NoteQueryBuilder? = null
        var allScheduledCursorBuilder: NoteQueryBuilder? = null
        var completedScheduledCursorBuilder: NoteQueryBuilder? = null
        var completedTodoCursorBuilder: NoteQueryBuilder? = null
        var completedAllScheduledCursorBuilder: NoteQueryBuilder? = null
        // Each builder is a separate clone, so narrowing one never changes the caller's filter or
        // the other five.
        try {
            scheduledCursorBuilder = filter.clone()
            todoCursorBuilder = filter.clone()
            allScheduledCursorBuilder = filter.clone()
            completedScheduledCursorBuilder = filter.clone()
            completedTodoCursorBuilder = filter.clone()
            completedAllScheduledCursorBuilder = filter.clone()
            val now = Date()
            // With showUpcoming the cutoff is 0; otherwise it is today at 23:59:59 in the default
            // time zone, with milliseconds left as they are now. For example, a call at
            // 10:15:30.250 gives a cutoff of today 23:59:59.250.
            val cutoffDueDateForComplicatedCursor = if (options.showUpcoming) 0L else
                Calendar.getInstance()
                    .apply {
                        set(
                            Calendar.HOUR_OF_DAY, 23
                        )
                        set(Calendar.MINUTE, 59)
                        set(Calendar.SECOND, 59)
                    }
                    .timeInMillis

            // The outstanding trio uses the computed cutoff and the user's showCompleted flag. The
            // completed trio below always passes 0 and true, whatever the options say.
            scheduledCursorBuilder!!.setDueDateRange(0, cutoffDueDateForComplicatedCursor, now, options.showCompleted)
            todoCursorBuilder!!.setDueDateFilter(now, options.showCompleted)
            allScheduledCursorBuilder!!.setIncompleteTasks(now, cutoffDueDateForComplicatedCursor, options.showCompleted)
            completedScheduledCursorBuilder!!.setDueDateRange(0, 0, now, true)
            completedTodoCursorBuilder!!.setDueDateFilter(now, true)
            completedAllScheduledCursorBuilder!!.setIncompleteTasks(now, 0, true)
            // Scope values 2 and 7 are applied to all six builders alike, so outstanding and
            // completed results stay filtered the same way.
            if (filter.scope != 2) {
                scheduledCursorBuilder.excludeLockedNotebooks()
                todoCursorBuilder.excludeLockedNotebooks()
                allScheduledCursorBuilder.excludeLockedNotebooks()
                completedScheduledCursorBuilder.excludeLockedNotebooks()
                completedTodoCursorBuilder.excludeLockedNotebooks()
                completedAllScheduledCursorBuilder.excludeLockedNotebooks()
            }
            if (filter.scope == 7) {
                scheduledCursorBuilder.addSubscriptionFilter()
                todoCursorBuilder.addSubscriptionFilter()
                allScheduledCursorBuilder.addSubscriptionFilter()
                completedScheduledCursorBuilder.addSubscriptionFilter()
                completedTodoCursorBuilder.addSubscriptionFilter()
                completedAllScheduledCursorBuilder.addSubscriptionFilter()
            }
        } catch (e: CloneNotSupportedException) {
            // The exception is logged and not rethrown, so cursor construction below still runs.
            e.printStackTrace()
            Log.e("createEntityHelper()", e.message ?: "")
        }
        // The two branches mirror each other and differ only in the cursor class. In both,
        // completed cursors are built unless showCompleted and showUpcoming are both true.
        val notesHelper: NoteListCursor = if (showTasks) {
            // Sectioned sorting uses two cursors, due-date and to-do, for each state; any other
            // sort uses a single by-notebook cursor for each state.
            if (options.sort == NoteListCursor.SortOrder.BY_REMINDER_DATE_SECTIONS) {
                outstandingCursors.add(LinkedNotebookCursorHelper(account, 0, NoteListCursor.SortOrder.BY_TASK_DUE_DATE_19, scheduledCursorBuilder))
                outstandingCursors.add(LinkedNotebookCursorHelper(account, 0, NoteListCursor.SortOrder.BY_TASK_DATE_19, todoCursorBuilder))
                if (!(options.showCompleted && options.showUpcoming)) {
                    completedCursors.add(LinkedNotebookCursorHelper(account, 0, NoteListCursor.SortOrder.BY_TASK_DUE_DATE_19, completedScheduledCursorBuilder))
                    completedCursors.add(
                        LinkedNotebookCursorHelper(account, 0, NoteListCursor.SortOrder.BY_TASK_DATE_19, completedTodoCursorBuilder)
                    )
                }
            } else {
                outstandingCursors.add(LinkedNotebookCursorHelper(account, 0, NoteListCursor.SortOrder.BY_REMINDER_NOTEBOOK, allScheduledCursorBuilder))
                if (!(options.showCompleted && options.showUpcoming)) {
                    completedCursors.add(
                        LinkedNotebookCursorHelper(account, 0, NoteListCursor.SortOrder.BY_REMINDER_NOTEBOOK, completedAllScheduledCursorBuilder)
                    )
                }
            }
            // The last argument is outstandingCursors.size - 1, which is 1 in sectioned mode and 0
            // in by-notebook mode.
            LinkedNotebookCursorHelper(account, outstandingCursors, outstandingCursors.size - 1)
        } else {
            if (options.sort == NoteListCursor.SortOrder.BY_REMINDER_DATE_SECTIONS) {
                outstandingCursors.add(NoteListCursor(account, 0, NoteListCursor.SortOrder.BY_TASK_DUE_DATE_19, scheduledCursorBuilder))
                outstandingCursors.add(NoteListCursor(account, 0, NoteListCursor.SortOrder.BY_TASK_DATE_19, todoCursorBuilder))
                if (!(options.showCompleted && options.showUpcoming)) {
                    completedCursors.add(NoteListCursor(account, 0, NoteListCursor.SortOrder.BY_TASK_DUE_DATE_19, completedScheduledCursorBuilder))
                    completedCursors.add(
                        NoteListCursor(account, 0, NoteListCursor.SortOrder.BY_TASK_DATE_19, completedTodoCursorBuilder)
                    )
                }
            } else {
                outstandingCursors.add(NoteListCursor(account, 0, NoteListCursor.SortOrder.BY_REMINDER_NOTEBOOK, allScheduledCursorBuilder))
                if (!options.showCompleted || !options.showUpcoming) {
                    completedCursors.add(
                        NoteListCursor(account, 0, NoteListCursor.SortOrder.BY_REMINDER_NOTEBOOK, completedAllScheduledCursorBuilder)
                    )
                }
            }
            NoteListCursor(account, outstandingCursors, outstandingCursors.size - 1)
        }
        // getGroups is read only after refreshAndGroup has run on the merged helper.
        notesHelper.refreshAndGroup()
        var groups: List<NoteListCursor.Group2>? = notesHelper.getGroups()
        if (groups != null && groups.isNotEmpty()) {
            var index = 0
            var rawPosition = 0
            // Each group's raw position advances by its item count plus one. Groups of 3 and 5
            // items get raw positions 0 and 4 and indexes 0 and 1.
            for (group2 in groups) {
                group2.rawPosition = rawPosition
                rawPosition += group2.itemCount + 1
                group2.index = index++
            }
        }
        var completedPosition = 0
        // Completed cursors feed only a count. The helper is closed in finally even if counting
        // throws, and the count stays 0 when refreshAt returns false.
        if (completedCursors.size > 0) {
            val completedHelper = NoteListCursor(account, completedCursors, 0)
            try {
                if (completedHelper.refreshAt(0)) {
                    completedPosition = completedHelper.countLinkedItems()
                }
            } finally {
                completedHelper.close()
            }
        }
        // position carries the completed count; notesHelper is the still-open outstanding helper
        // that the receiver takes over.
        val result = ReminderPresenter.Result2()
        result.notesHelper = notesHelper
        result.position = completedPosition
        emitter.onSuccess(result)
    }
}
