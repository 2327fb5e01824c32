/*
 * Main-thread dispatcher for the note list, keyed on message.what. 100 redraws the list, 2
 * re-sorts, 3 reapplies view options, 101 loads the next chunk, 5 and 8 refresh the cursor, 6
 * clears it, 7 refreshes the options menu, 9 reloads reminder data and 10 requests a reminders
 * sync. Slow work runs in the Thread and Runnable helpers, which post results back to
 * fragment.uiHandler. While a drag is running or activeTasks is above zero, cases 5, 8, 9 and 10
 * are retried later.
 */
package com.evernote.ui

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.evernote.client.SyncService
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.ui.helper.NoteListCursor
import com.evernote.util.AccountUtils

internal class NoteListHandler(val fragment: NoteListFragment, looper: Looper) : Handler(looper) {

    override fun handleMessage(message: Message) {
        val fragment = this.fragment
        // While the fragment is exited or detached, only message 5 is recorded and all others are
        // dropped. savedScrollPosition keeps the lowest known first-visible row, with -1 meaning
        // unknown. For example, saved 12 and arg1 8 keep 8, saved -1 and arg1 8 keep 8, and saved
        // 12 and arg1 -1 keep 12.
        if (fragment.mbExited || !fragment.isAttachedToActivity()) {
            if (message.what == 5) {
                var newFirstVis = fragment.savedScrollPosition
                val curFirstVisible = message.arg1
                if (newFirstVis == -1) {
                    newFirstVis = curFirstVisible
                } else if (curFirstVisible != -1) {
                    newFirstVis = Math.min(newFirstVis, curFirstVisible)
                }
                fragment.savedScrollPosition = newFirstVis
                fragment.pendingShowList = message.arg2 == 1
            }
            return
        }
        val dragReason = "drag in progress"
        when (message.what) {
            100 -> {
                NoteListFragment.LOG.info(StringBuilder("MSG_REFRESH::mbExited=").append(fragment.mbExited)
                        .append(" mbPaused=").append(fragment.isLoading).toString(), null)
                if (fragment.listAdapter == null) {
                    return
                }
                // During loading the redraw is dropped and only hideHeader is set; nothing here
                // queues it again.
                if (fragment.isLoading) {
                    fragment.hideHeader = true
                    return
                } else {
                    fragment.hideHeader = false
                }

                // Queued 100 messages are removed because this pass already redraws the list.
                fragment.uiHandler.removeMessages(100)

                // arg1 == 1 rebuilds the adapter from noteListAdapter. Any other value keeps the
                // adapter, notifies it of the change and recounts the notes.
                if (message.arg1 == 1) {
                    fragment.createAdapter(fragment.noteListAdapter, false)
                } else {
                    fragment.listAdapter!!.notifyDataSetChanged()
                    fragment.getNoteCount()
                }

                fragment.updateNoteList()

                // Tracked rows are re-bound after the redraw. The first non-empty source wins: the
                // multi-select map, then the reminder multi-select map, then the single selected
                // position and guid.
                if (fragment.selectedNotes.size > 0) {
                    for (entry in fragment.selectedNotes.entries) {
                        val position = entry.key
                        val noteGuid = entry.value
                        fragment.updateNoteAtPosition(fragment.noteListAdapter, position, noteGuid)
                    }
                } else if (fragment.multiSelectReminderMap.size > 0) {
                    for (remindersMapEntry in fragment.multiSelectReminderMap.entries) {
                        val position = remindersMapEntry.key
                        val noteGuid = remindersMapEntry.value
                        fragment.updateNoteAtPosition(fragment.noteListAdapter, position, noteGuid)
                    }
                } else {
                    fragment.updateNoteAtPosition(fragment.noteListAdapter, fragment.selectedPosition, fragment.selectedGuid)
                }

                if (fragment.isListModeActive()) {
                    fragment.refreshNoteCount()
                }
            }
            3 -> {
                NoteListFragment.LOG.info(StringBuilder("MSG_CHANGE_VIEW_OPTIONS::mCurrentViewOptions=")
                        .append(fragment.viewOptions).toString(), null)

                fragment.contentLoaded = false
                // View options are reapplied on a worker thread. The tracked event uses the same
                // changeListSort label as the sort case.
                val t = Thread(NoteListViewOptionsThread(this))
                t.start()

                Tracker.trackEvent("internal_android_view_opts", "NoteListFragment", "changeListSort" + fragment.sortOrder, 0L)
            }
            2 -> {
                NoteListFragment.LOG.info(StringBuilder("MSG_CHANGE_SORT_CRITERIA::mCurrentSortCriteria=")
                        .append(fragment.sortOrder).toString(), null)

                // Progress is shown here and cleared by NoteListSortHelperRunnable when it
                // installs the sorted helper.
                fragment.setProgressWhenFocused(true)

                fragment.contentLoaded = false
                val sortThread = Thread(NoteListSortThread(this))
                sortThread.start()

                Tracker.trackEvent("internal_android_view_opts", "NoteListFragment", "changeListSort" + fragment.sortOrder, 0L)
            }
            101 -> {
                NoteListFragment.LOG.info(StringBuilder("FETCH_NEXT::mbExited=").append(fragment.mbExited).append(" arg1")
                        .append(message.arg1).toString(), null)
                val cursor = message.obj as NoteListCursor?
                val fetchNextThread = NoteListFetchNextThread(fragment, cursor)
                fetchNextThread.start()
            }
            // Message 8 forces a refresh by first dropping every queued 5, 100, 101 and 8, so only
            // this one runs.
            5, 8 -> {
                if (message.what == 8) {
                    fragment.uiHandler.removeMessages(5)
                    fragment.uiHandler.removeMessages(100)
                    fragment.uiHandler.removeMessages(101)
                    fragment.uiHandler.removeMessages(8)
                    fragment.contentLoaded = false
                }
                val log = NoteListFragment.LOG
                log.info(StringBuilder("MSG_REFRESH_CURSOR::mbExited=").append(fragment.mbExited)
                        .append(" arg1").append(message.arg1).toString(), null)
                if (!AccountUtils.accountManager().isLoggedIn()) {
                    log.debug("MSG_REFRESH_CURSOR: user not logged in", null)
                    return
                }
                // Pending redraws and chunk loads are cancelled, and the saved scroll position is
                // reset to -1, because they refer to the list being refreshed.
                fragment.uiHandler.removeMessages(100)
                fragment.uiHandler.removeMessages(101)
                fragment.savedScrollPosition = -1
                val arg1 = message.arg1
                // arg1 chooses the path. 0 builds a new cursor on a worker thread, 1 rebuilds the
                // adapter from the current helper, and 2 does the same with true as the second
                // argument and animates the list in. Other values do nothing. arg2 == 1 asks for
                // the list to be shown.
                if (!fragment.isDragInProgress() && fragment.activeTasks <= 0) {
                    fragment.contentLoaded = false
                    val showList = message.arg2 == 1
                    if (arg1 == 0) {
                        log.debug("MSG_REFRESH_CURSOR: NEW_CURSOR", null)
                        Thread(NoteListNewCursorThread(this, showList)).start()
                        return
                    }
                    if (arg1 == 1) {
                        fragment.createAdapter(fragment.noteListAdapter, false)
                        fragment.launchNoteFromTablet()
                        return
                    }
                    if (arg1 == 2) {
                        fragment.createAdapter(fragment.noteListAdapter, true)
                        NoteListFragment.animateListIn(fragment, showList)
                        fragment.launchNoteFromTablet()
                    }
                    return
                }
                log.info(StringBuilder("MSG_REFRESH_CURSOR: delaying refresh because ")
                        .append(if (!fragment.isDragInProgress()) "" else dragReason).append(" - writes pending: ")
                        .append(fragment.activeTasks).toString(), null)
                // The refresh is blocked, so it is retried through refreshCursorDelayed after 500
                // ms.
                NoteListFragment.refreshCursorDelayed(fragment, 0, 500L)
            }
            // Detaches the model from the list adapter, recounts, and sets the empty view to 8
            // (View.GONE). A NullPointerException from these calls is logged and swallowed.
            6 -> {
                if (!fragment.mbExited) {
                    val adapter = fragment.listAdapter
                    if (adapter != null) {
                        try {
                            adapter.setModel(null)
                            fragment.getNoteCount()
                            fragment.setEmptyViewVisibility(8)
                        } catch (e: NullPointerException) {
                            NoteListFragment.LOG.error("MSG_CLEAR_CURSOR::", e)
                        }
                    }
                }
            }
            7 -> fragment.refreshOptionsMenu()
            // Reminder reload. Duplicate 9 messages are dropped first, and arg1 == 2 makes the
            // reload call refreshForAccountChange when it finishes. If blocked, the message is
            // queued again after 500 ms with the same args.
            9 -> {
                fragment.uiHandler.removeMessages(9)
                val headerRestored = message.arg1 == 2
                if (!fragment.isDragInProgress() && fragment.activeTasks <= 0) {
                    Thread(NoteListReloadRunnable(fragment, headerRestored)).start()
                    return
                }
                if (NoteListFragment.DEBUG_ENABLED) {
                    NoteListFragment.LOG.info(StringBuilder("delaying reminders refresh because ")
                            .append(if (!fragment.isDragInProgress()) "" else dragReason).append(" - writes pending: ")
                            .append(fragment.activeTasks).toString(), null)
                }
                fragment.uiHandler.sendMessageDelayed(fragment.uiHandler.obtainMessage(9, message.arg1, message.arg2), 500L)
            }
            10 -> {
                // Same dedupe and blocking rule as 9, but retried every 1000 ms and without args.
                removeMessages(10)
                if (!fragment.isDragInProgress() && fragment.activeTasks <= 0) {
                    SyncService.requestSync(Evernote.getAppContext(), null, "Sync reminders," + NoteListHandler::class.java.name)
                    return
                }
                sendEmptyMessageDelayed(10, 1000L)
            }
        }
    }
}
