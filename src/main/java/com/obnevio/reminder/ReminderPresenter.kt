/*
 * Runs ReminderListSubscriber on the IO scheduler and delivers its result to the view on the
 * Android main thread. A result with linked items goes to onDataLoaded with the total and the
 * completed count; otherwise showEmptyState gets the completed count. An error is logged and the
 * view's empty state is reset. loadReminders disposes any earlier load before starting a new one,
 * and onDestroy disposes the current one. The cursor listener callbacks do nothing.
 */
package com.obnevio.reminder

import android.util.Log
import com.evernote.ui.helper.AbstractCursorList
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.NoteQueryBuilder
import com.evernote.ui.helper.ReminderDisplayOptions

class ReminderPresenter(private val view: ReminderView<NoteListCursor>): AbstractCursorList.CursorListener {
    companion object {
        private const val TAG = "com.obnevio.reminder.h"
    }

    /**
     * 获取待办清单，然后通知到view层去更新
     */
    fun loadReminders(currentOptions: ReminderDisplayOptions,
                      currentFilter: NoteQueryBuilder, showTasks: Boolean) {
        loading?.dispose()
        loading = io.reactivex.Single.create(ReminderListSubscriber(this, currentOptions, currentFilter, showTasks))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ result ->
                val notesHelper = result.notesHelper
                val count = result.position
                // total counts outstanding items only, so an empty list can still report how many
                // items are completed.
                val total = notesHelper.countLinkedItems()
                if (total > 0) {
                    view.onDataLoaded(notesHelper, total, count)
                } else {
                    view.showEmptyState(count)
                }
            }, { error ->
                Log.e(TAG, "throw error: $error")
                view.resetEmptyState()
            })
    }

    /** The load in flight; a new load or onDestroy drops it, so no result reaches a gone view. */
    private var loading: io.reactivex.disposables.Disposable? = null

    fun onDestroy() {
        loading?.dispose()
        loading = null
    }

    /**
     * notesHelper is lateinit, so reading it before the subscriber sets it throws.
     */
    class Result2 {
        lateinit var notesHelper: NoteListCursor
        var position = 0
    }

    override fun onDataChanged(cursorList: AbstractCursorList?) {
    }

    override fun onDataClosed(cursorList: AbstractCursorList?) {

    }
}
