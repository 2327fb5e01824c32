/*
 * Loads the notes created in a time range for the calendar, unless the IS_CALENDAR_SHOW_NOTES
 * preference is off. The query is limited to notebook guids stored through refreshNotebookGuids.
 * When that set changes, a sync-complete notification goes out. If the query throws, the error is
 * logged and an empty list comes back. openNote opens a note by guid.
 */
package com.obnevio.task.calendar.common

import android.content.Context
import android.content.Intent
import com.evernote.Evernote
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.NoteQueryBuilder
import com.evernote.util.AccountUtils
import com.obnevio.task.calendar.helper.notifySyncComplete
import com.obnevio.utils.WithoutAccountPrefs
import logging3.Timber as Logger
import flags.FeatureFlags.NoteActivityProvider

object CalendarNoteDataLoader {

    /**
     * Shared by every loadNotes call; when empty, no notebook restriction is added.
     */
    private val includeNBGuids: MutableList<String> = ArrayList()

    private fun getNoteNotesFilter(): NoteQueryBuilder {
        val noteFilter = NoteQueryBuilder(AccountUtils.accountManager().getAccount())
        noteFilter.addSelection("is_active=1")
        noteFilter.addSelection("deleted=0")
        noteFilter.addSelection("note_restrictions=0")
        return noteFilter
    }

    private fun getNoteNotesHelper(noteFilter: NoteQueryBuilder): NoteListCursor {
        return NoteListCursor(AccountUtils.accountManager().getAccount(), 1, NoteListCursor.SortOrder.BY_DATE_CREATED_91, noteFilter)
    }

    /**
     * Both bounds are exclusive. With the default 0 and 0 the range "created>0 AND created<0"
     * matches nothing.
     */
    fun loadNotes(startTime: Long = 0L, endTime: Long = 0L): List<CalendarNote> {
        val isCalendarShowNotes = WithoutAccountPrefs.getBoolean(
            Evernote.getAppContext(), "IS_CALENDAR_SHOW_NOTES", true
        )
        var array: List<CalendarNote>

        if (!isCalendarShowNotes) {
            array = emptyList()
        } else {
            try {
                val filter = getNoteNotesFilter()
                filter.addSelection("created>${startTime} AND created<${endTime}")
                if (includeNBGuids.isNotEmpty()) {
                    // Each guid is wrapped in single quotes and joined, so ["a","b"] becomes
                    // notebook_guid IN ('a','b').
                    filter.addSelection("notebook_guid IN (${includeNBGuids.joinToString(separator = ",") { "'$it'" }})")
                }
                val noteCursor = getNoteNotesHelper(filter)
                noteCursor.setReverseOrder(true)
                noteCursor.refreshAt(9999)
                val notes = ArrayList<CalendarNote>()
                for (i in 0 until noteCursor.count) {
                    val guid = noteCursor.getGuid(i)
                    val title = noteCursor.getTitle(i)
                    val createTime: Long = noteCursor.getCreated(i)
                    val summary = noteCursor.getSnippet(i)
                    notes.add(CalendarNote(guid, title, createTime, summary))
                }
                // Runs after all rows are copied into CalendarNote objects, so the list does not
                // depend on the cursor. An exception before this line skips it.
                noteCursor.reset()
                array = notes
            } catch (e: Throwable) {
                // 6: error priority
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, e, "CalendarNoteDataLoader onFailure")
                }
                array = emptyList()
            }
        }
        return array
    }

    fun openNote(context: Context?, note: CalendarNote) {
        openNote(context, note.guid)
    }

    fun refreshNotebookGuids(guids: List<String>) {
        // A change means the size differs or a stored guid is missing from the new list. For
        // example, [a,b] to [b,a] counts as unchanged and sends no notification.
        var isChanged = includeNBGuids.size != guids.size
        for (it in includeNBGuids) {
            if (!guids.contains(it)) {
                isChanged = true
            }
        }
        if (!isChanged) {
            return
        }
        includeNBGuids.clear()
        includeNBGuids.addAll(guids)

        // Sent only when the guid set really changed, so views reload with the new filter.
        notifySyncComplete("CalendarNoteDataLoader notebookGuids changed")
    }

    fun openNote(context: Context?, guid: String?) {
        if (context == null) {
            return
        }
        // A null or empty guid is ignored without error.
        if (guid == null || guid.length == 0) {
            return
        }
        if (guid.length == 0) {
            return
        }
        // The account's UI helper builds the intent first. Only when it returns null is an
        // explicit intent built for the provider's activity class.
        var intent: Intent? = AccountUtils.accountManager().account.getUiHelper().getViewNoteIntent(guid, true)
        if (intent == null) {
            intent = Intent("com.obnevio.action.VIEW_NOTE")
            intent.setClass(context, NoteActivityProvider.getActivityClass())
            intent.putExtra("note_guid", guid)
            intent.addFlags(67108864)
        }
        context.startActivity(intent)
    }

}
