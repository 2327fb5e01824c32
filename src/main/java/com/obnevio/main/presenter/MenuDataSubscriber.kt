/*
 * Builds, on subscription, the cursors for the reminder list and an overdue-reminder count, and
 * emits them once as a Result2. It clones the current filter into six queries: three follow the
 * user's show-completed and show-upcoming options, and three always include completed items with
 * no end bound. The sort option picks which queries feed the list: two sectioned cursors, or one
 * sorted by notebook. The list cursor is refreshed and its groups are numbered; then the
 * always-complete cursors, if any were built, are counted and closed before the result is emitted.
 */
package com.obnevio.main.presenter

import android.util.Log
import com.evernote.util.AccountUtils
import com.evernote.client.Account2
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.NoteQueryBuilder
import com.evernote.ui.helper.ReminderDisplayOptions
import com.obnevio.reminder.ReminderPresenter
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import java.util.Calendar
import java.util.Date
import kotlin.jvm.internal.Ref

class MenuDataSubscriber(
    private val presenter: MainPresenter,
    private val currentOptions: Ref.ObjectRef<ReminderDisplayOptions>,
    private val currentFilter: NoteQueryBuilder,
    isSubscriptionNotes: Boolean
) : SingleOnSubscribe<ReminderPresenter.Result2> {
    
    /**
     * All work, including refreshing the cursors, happens inside this call, so it runs on
     * whichever thread the Single is subscribed on.
     */
    override fun subscribe(emitter: SingleEmitter<ReminderPresenter.Result2>) {
        
        // The options are read once, so a later change to the shared reference does not affect
        // this run.
        val element = currentOptions.element
        val account: Account2 = AccountUtils.accountManager().account
        
        //usually only one, but multiple if show as sections
        val notesListCursors = ArrayList<NoteListCursor>()

        // Only filled if showCompleted and showUpcoming are not both set
        val totalRemindersCursors = ArrayList<NoteListCursor>()

        var dueDateRangeFilter: NoteQueryBuilder? = null
        var dueDateFilter: NoteQueryBuilder? = null
        var tasksFilter: NoteQueryBuilder? = null
        var dueDateRangeFilterComplete: NoteQueryBuilder? = null
        var dueDateFilterComplete: NoteQueryBuilder? = null
        var tasksFilterComplete: NoteQueryBuilder? = null
        
        try {
            // Each query gets its own copy, so setting ranges on one leaves currentFilter and the
            // other copies unchanged.
            dueDateRangeFilter = currentFilter.clone()
            dueDateFilter = currentFilter.clone()
            tasksFilter = currentFilter.clone()
            dueDateRangeFilterComplete = currentFilter.clone()
            dueDateFilterComplete = currentFilter.clone()
            tasksFilterComplete = currentFilter.clone()
            
            val nowTime = Date()
            
            // End of today unless upcoming reminders are shown
            val now = if (element.showUpcoming) {
                // 0 is passed as the end bound, the same value the three complete variants below
                // always use.
                0L
            } else {
                val cal = Calendar.getInstance()
                cal[Calendar.HOUR_OF_DAY] = 23
                cal[Calendar.MINUTE] = 59
                cal[Calendar.SECOND] = 59
                cal.timeInMillis
            }
            dueDateRangeFilter.setDueDateRange(0, now, nowTime, element.showCompleted)
            dueDateFilter.setDueDateFilter(nowTime, element.showCompleted)
            tasksFilter.setIncompleteTasks(nowTime, now, element.showCompleted)

            // These three always pass true for completed items and 0 as the end, so their results
            // do not depend on the user's options.
            dueDateRangeFilterComplete.setDueDateRange(0, 0, nowTime, true)
            dueDateFilterComplete.setDueDateFilter(nowTime, true)
            tasksFilterComplete.setIncompleteTasks(nowTime,0, true)
            
            // Only a scope of 7 adds the subscription filter, and it is added to all six copies
            // alike.
            if (currentFilter.scope == 7) {
                dueDateRangeFilter.addSubscriptionFilter()
                dueDateFilter.addSubscriptionFilter()
                tasksFilter.addSubscriptionFilter()
                dueDateRangeFilterComplete.addSubscriptionFilter()
                dueDateFilterComplete.addSubscriptionFilter()

                tasksFilterComplete.addSubscriptionFilter()
            }

        } catch (e: CloneNotSupportedException) {
            e.printStackTrace()
            Log.e("createEntityHelper()", e.message ?: "")
        }

        if (element.sort === NoteListCursor.SortOrder.BY_REMINDER_DATE_SECTIONS) {
            notesListCursors.add(NoteListCursor(account, 0, NoteListCursor.SortOrder.BY_TASK_DUE_DATE_19, dueDateRangeFilter))
            notesListCursors.add(NoteListCursor(account, 0, NoteListCursor.SortOrder.BY_TASK_DATE_19, dueDateFilter))

            // When both options are on, no total cursors are built and the overdue count below
            // stays 0.
            if ((!element.showCompleted) || (!element.showUpcoming)) {
                totalRemindersCursors.add(NoteListCursor(account, 0, NoteListCursor.SortOrder.BY_TASK_DUE_DATE_19, dueDateRangeFilterComplete))
                totalRemindersCursors.add(NoteListCursor(account, 0, NoteListCursor.SortOrder.BY_TASK_DATE_19, dueDateFilterComplete))
            }
        } else {
            val sortOrder = NoteListCursor.SortOrder.BY_REMINDER_NOTEBOOK

            notesListCursors.add(NoteListCursor(account, 0, sortOrder, tasksFilter))

            if (!element.showCompleted || !element.showUpcoming) {
                totalRemindersCursors.add(NoteListCursor(account, 0, sortOrder, tasksFilterComplete))
            }
        }
        
        // The last argument is the index of the last child cursor: 1 in sections mode, 0
        // otherwise.
        val notesHelper = NoteListCursor(account, notesListCursors, notesListCursors.size - 1)
        notesHelper.refreshAndGroup()
        val groups = notesHelper.getGroups()
        if (groups != null && groups.isEmpty().not()) {
            var index = 0
            var rawPos = 0
            // Each raw position skips the previous group's items plus one extra row, so groups of
            // 3 and 2 items get raw positions 0 and 4 and indices 0 and 1.
            groups.forEach {
                it.rawPosition = rawPos
                rawPos += it.itemCount + 1
                it.index=index++
            }
        }
        // Calculate number of overdue reminders
        var overdueRemindersCount = 0
        if(totalRemindersCursors.size> 0) {
            val ss = NoteListCursor(account,totalRemindersCursors, 0)
            try {
                // The count is taken only if refreshing the first child succeeds; otherwise it
                // stays 0.
                if (ss.refreshAt(0)) {
                    overdueRemindersCount = ss.countLinkedItems()
                }
            } finally {
                // This cursor is closed here, while notesHelper stays open and is handed to the
                // result.
                ss.close()
            }
        }
        val result  = ReminderPresenter.Result2()
        result.notesHelper = notesHelper
        // The overdue count travels in the result's position field.
        result.position = overdueRemindersCount
        emitter.onSuccess(result)
    }
    
}
